/*
 * Converts a Calcite physical plan made of ODPS relational nodes into a Pot execution plan: tasks
 * that each hold a list of physical operators, joined by data pipes and dependency pipes.
 * transform runs a fixed chain of plan rewriters. potPreBuild then walks the rewritten tree
 * bottom-up with PotBuildRelVisitor, which looks up each node's class in SupportedRelType and lets
 * that entry's converter register operators, schemas and pipes in a ConvertContext.
 * getConvertContext passes the context through a fixed chain of task handlers, and buildPot cleans
 * schemas, attaches dynamic partition and bucket pruning info, orders the tasks by their data
 * pipes and exports the configuration as environment entries. ConvertContext is the shared mutable
 * state; its task list, operator-to-task maps, node-to-id maps and deduplicated pipes must stay
 * consistent while tasks are merged, renamed and split.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.ColumnDescriptionProtos;
import alsario.odps.pot.ConditionalProtos;
import alsario.odps.pot.CreateTableAsProtos;
import alsario.odps.pot.DynamicFilterCollectProtos;
import alsario.odps.pot.DynamicPartitionPruneProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;

import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.lot.cbo.MetaCollectorTransformer;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.handler.AdaptiveSkewExecHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.AutoMapJoinHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.CpuHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.DynamicParallelismHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.EnforcedParallelismHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.MapParallelismCollapseHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.MapParallelismHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.MemoryHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.MultiHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.SessionUdfHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.TaskIdHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.UserSettingHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.HBOHandler;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.HBOTaskPlan;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.TaskSignatureHandler;
import com.aliyun.odps.lot.cbo.freeride.FreeridePlanner;
import com.aliyun.odps.lot.cbo.planner.AdaptiveOptimizer;
import com.aliyun.odps.lot.cbo.planner.RewriteDispatchers;
import com.aliyun.odps.lot.cbo.planner.Rewriter;
import com.aliyun.odps.lot.cbo.planner.Rewriters;
import com.aliyun.odps.lot.cbo.planner.RuntimeTaskRewriter;
import com.aliyun.odps.lot.cbo.planner.ShuffleRemoveDetector;
import com.aliyun.odps.lot.cbo.planner.SpoolRemoveReplacer;
import com.aliyun.odps.lot.cbo.planner.SubtreeMergeTransformer;
import com.aliyun.odps.lot.cbo.planner.TurnOffRuleException;
import com.aliyun.odps.lot.cbo.planner.rewriter.DynamicFilterPushDownTransformer;
import com.aliyun.odps.lot.cbo.planner.rewriter.DynamicFilterTransformer;
import com.aliyun.odps.lot.cbo.planner.rewriter.LimitTableScanPushDownRewriter;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalBufferOperator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalTreeAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalLocalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMaterialize;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaCollector;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUniquenessValidator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalValues;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.PhysicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.ShuffleMode;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.utils.DAGValidator;
import com.aliyun.odps.lot.cbo.utils.DotPrinter;
import com.aliyun.odps.meta2.util.MetaConfUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.Descriptors;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static entry points only; the private constructor below prevents instances, and all state lives
 * in ConvertContext.
 */
public class PotConverter {
  private static final Log LOG = LogFactory.getLog(PotConverter.class);

  /**
   * Builds the context (visitor walk plus handlers) and serializes it in one step; transform is
   * not called here, so its rewrites apply only if the plan passed in already went through it.
   */
  public static Pot.ExecutionPlan convert(RelNode nodes) {
    return getConvertContext(nodes).buildPot();
  }

  // Given a relations tree representing a physical plan, the convert context provides many
  // information needed for creating pot for this tree.
  // Also, some refactor work for related relational operators can be done in this class.
  public static class ConvertContext {

    // private fields
    final RelMetadataQuery mq;
    /**
     * Supplies the configuration, the op id counters and the per-cluster flags read throughout; a
     * pushed-down dynamic filter producer builds its sub-context from the same cluster instance.
     */
    final OdpsRelContext odpsRelContext;
    private final Pot.ExecutionPlan.Builder builder;
    /**
     * Tasks in creation order. buildPot uses this order as the tie-breaker when it sorts tasks
     * topologically, so reordering it changes the emitted task order.
     */
    final List<Pot.Task.Builder> allTasks = Lists.newLinkedList();
    /**
     * Keyed by the id a task had when createNewTask made it; later renames change the builder's id
     * but not this key.
     */
    final Map<String,Pot.Task.Builder> taskId2TaskMap = Maps.newHashMap();
    /**
     * One operator id may map to several tasks, for instance when its single input already sits in
     * more than one task. It is a set multimap, so adding the same (op, task) pair twice keeps one
     * entry, and insertion order is kept for iteration.
     */
    final Multimap<String, Pot.Task.Builder> opId2TaskMap = LinkedHashMultimap.create();
    /**
     * The builder registered for each operator id. Code that edits an operator in place (bucket
     * prune info) works through this builder, so the edits accumulate across calls.
     */
    final Map<String,Pot.PhysicalOperator.Builder> opId2OpMap = new HashMap<>();
    /**
     * Keyed by built, immutable operator messages, so lookups depend on protobuf value equality.
     * removeOperator finds operators inside tasks through this map, and cleanSchemaEmptyColumns
     * re-registers every operator it rebuilds so that the lookup keeps working.
     */
    final Map<Pot.PhysicalOperator, String> op2OpIdMap = new HashMap<>();
    /**
     * A list multimap, so each task keeps every RelNode added for it in order, duplicates
     * included; potPreBuild asserts that every task has at least one entry.
     */
    final ArrayListMultimap<Pot.Task.Builder, RelNode> task2RelNodeMap = ArrayListMultimap.create();
    // Every RelNode mapping a Pot operator id.
    // We have to keep two existence mapping since we may do some operators fusion later,
    // which means old nodes were mapping to the fused nodes.
    NodeIdMapping node2OpIdMapping;
    // Parents of every RelNode in the plan.
    final OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping;
    /**
     * For a node whose parent projection drops columns, the distinct input indexes that the
     * projection uses, in order of first use; getSchemaColumn translates original column indexes
     * through this list.
     */
    final Map<RelNode, ImmutableList<Integer>> columnPruneInfo = Maps.newHashMap();
    /**
     * Projects that only rename their input. The same set instance is handed to NodeIdMapping, so
     * a project added here resolves to its input's operator id from then on.
     */
    final Set<RelNode> markRemoveRelNode = Sets.newHashSet();
    /**
     * Insertion-ordered schema per node; the second constructor replaces it with the caller's map
     * so that a pushed-down producer's schemas land in the same place.
     */
    private Map<RelNode, SchemaProtos.Schema> schemaMap = Maps.newLinkedHashMap();
    // Mapping from operator id to corresponding signature of operator
    private Map<String, String> opId2Signature = Maps.newHashMap();
    /**
     * All pipes, with duplicates filtered out by their four endpoint ids; buildPot emits them in
     * this list's order.
     */
    private DeduplicatedPipes pipes = new DeduplicatedPipes();
    private RelNode root;
    /**
     * Overwritten by both constructors from the runtime cluster setting, so the empty default
     * applies only before construction finishes.
     */
    String jobRunningCluster = "";
    boolean cacheHeuristicDisable = false;

    /**
     * Stays null until setHboTaskPlan is called.
     */
    private HBOTaskPlan hboTaskPlan = null;
    // key is TaskId, value is Sign
    private Map<String, String> taskId2Sign = Maps.newHashMap();

    public void addOperatorWithUdf(String opId) {
      operatorsWithUdf.add(opId);
    }

    public Set<String> getOperatorsWithUdf() {
      return operatorsWithUdf;
    }

    private Set<String> operatorsWithUdf = Sets.newHashSet();

    /**
     * Per probe node, a map from each consumer to an integer id; read back through
     * getConsumerPushDownId.
     */
    private Map<RelNode, Map<DynamicFilterConsumer, Integer>> tableScan2ConsumerParent = Maps.newHashMap();

    public void addTableScan2ConsumerParent(RelNode node, Map<DynamicFilterConsumer, Integer> consumerParent) {
      tableScan2ConsumerParent.put(node, consumerParent);
    }

    public Map<String, Pot.PhysicalOperator.Builder> getOpId2OpMap() {
      return opId2OpMap;
    }

    /**
     * Stops accepting entries once the map reaches the configured maximum. Existing keys are not
     * updated after that either: with a maximum of 2 and two entries stored, a put for either
     * stored key or a new key is skipped.
     */
    public void registerOperatorSignature(String key, String value) {
      if (opId2Signature.size() < odpsRelContext.getConfig().getMaxOperatorSignatureNum()) {
        opId2Signature.put(key, value);
      }
    }

    public Map<String, String> getOperatorSignature() {
      return opId2Signature;
    }

    /**
     * Returns null both when the probe was never registered and when the probe's map has no entry
     * for this consumer.
     */
    public Integer getConsumerPushDownId(RelNode probe, DynamicFilterConsumer consumer) {
      if (!tableScan2ConsumerParent.containsKey(probe)) {
        return null;
      }
      return tableScan2ConsumerParent.get(probe).get(consumer);
    }
    
    // add for dynamic partition prune
    private static class DynamicPartitionPruneData {
      // at most one producer
      public DynamicFilterProducer producer;
      public Set<OdpsPhysicalTableScan> consumers = Sets.newLinkedHashSet();
    }
    /**
     * Keyed by dynamic filter id and insertion-ordered, so addDynamicPartitionPruneInfo handles
     * filters in the order they were first registered.
     */
    private Map<Integer, DynamicPartitionPruneData> dppMapping = Maps.newLinkedHashMap();

    public void addDppProducer(Integer dfId, DynamicFilterProducer producer) {
      // The entry is created lazily by either the producer or a consumer, so the two may register
      // in any order.
      DynamicPartitionPruneData data = dppMapping.get(dfId);
      if (data == null) {
        data = new DynamicPartitionPruneData();
        dppMapping.put(dfId, data);
      }
      // Enforces the single-producer rule from the field comment, but only when assertions are
      // enabled; without them a second producer replaces the first.
      assert data.producer == null;
      data.producer = producer;
    }

    public void addDppConsumer(Integer dfId, OdpsPhysicalTableScan tableScan) {
      DynamicPartitionPruneData data = dppMapping.get(dfId);
      if (data == null) {
        data = new DynamicPartitionPruneData();
        dppMapping.put(dfId, data);
      }
      data.consumers.add(tableScan);
    }

    /**
     * Same shape as the dynamic partition prune data, but consumers are generic dynamic filter
     * consumers whose probe is later traced down to a table scan.
     */
    private static class BucketPruneData {
      public DynamicFilterProducer producer;
      public Set<DynamicFilterConsumer> consumers = Sets.newLinkedHashSet();
    }
    /**
     * Keyed by dynamic filter id, insertion-ordered; buildPot calls addBucketPruneInfo only when
     * this is non-empty.
     */
    private Map<Integer, BucketPruneData> bucketPruneDataMap = Maps.newLinkedHashMap();

    // add for Bucket Pruning
    public void addBucketPruneProducer(Integer dfId, DynamicFilterProducer producer) {
      // Unlike addDppProducer there is no assertion here; a later producer for the same id
      // replaces the earlier one.
      BucketPruneData data = bucketPruneDataMap.get(dfId);
      if (data == null) {
        data = new BucketPruneData();
        bucketPruneDataMap.put(dfId, data);
      }
      data.producer = producer;
    }

    public void addBucketPruneConsumer(Integer dfId, DynamicFilterConsumer consumer) {
      BucketPruneData data = bucketPruneDataMap.get(dfId);
      if (data == null) {
        data = new BucketPruneData();
        bucketPruneDataMap.put(dfId, data);
      }
      data.consumers.add(consumer);
    }

    public HBOTaskPlan getHboTaskPlan() {
      return hboTaskPlan;
    }

    public void setHboTaskPlan(HBOTaskPlan hboTaskPlan) {
      this.hboTaskPlan = hboTaskPlan;
    }

    public Map<String, String> getTaskId2Sign() {
      return taskId2Sign;
    }

    public void setTaskId2Sign(Map<String, String> taskId2Sign) {
      this.taskId2Sign = taskId2Sign;
    }

    public String getRunningCluster() {
      return jobRunningCluster;
    }

    public boolean getCacheHeuristicDisable() {
      return cacheHeuristicDisable;
    }

    public NodeIdMapping getNode2OpIdMapping() {
      return node2OpIdMapping;
    }

    public OdpsRelContext getOdpsRelContext() {
      return odpsRelContext;
    }

    public RelMetadataQuery getMetadataQuery() {
      return mq;
    }

    public Multimap<String, Pot.Task.Builder> getOpId2TaskMap() {
      return opId2TaskMap;
    }

    public OdpsRelOptUtils.RelNode2ParentMapping getNode2ParentMapping() {
      return node2ParentMapping;
    }

    public ArrayListMultimap<Pot.Task.Builder, RelNode> getTask2RelNode() {
      return task2RelNodeMap;
    }

    // delegator for DeduplicatedPipes
    // set the pipes dependency
    public void addDependentPipe(
        String fromTaskId, String fromOpId, String toTaskId, String toOpId) {
      pipes.addDependentPipe(fromTaskId, fromOpId, toTaskId, toOpId);
    }


    /**
     * Adds one pipe for every pair of tasks: an op held by two tasks that feeds an op in one task
     * gives two pipes. If either op has no task yet, the loops run zero times and no pipe is
     * added.
     */
    public void addDataPipe(String fromOpId, String toOpId, ShuffleMode shuffleMode) {
      Collection<Pot.Task.Builder> froms = opId2TaskMap.get(fromOpId);
      Collection<Pot.Task.Builder> tos = opId2TaskMap.get(toOpId);

      for (Pot.Task.Builder f : froms) {
        for (Pot.Task.Builder t : tos) {
          pipes.addDataPipe(f.getId(), fromOpId, t.getId(), toOpId, shuffleMode);
        }
      }
    }

    public void copyPipe(String targetOpId, String targetTaskId, String newTaskId) {
      pipes.copyPipe(targetOpId, targetTaskId, newTaskId);
    }

    public List<Pot.TaskTree.Pipes.Builder> getPipes() {
      return pipes.getPipes();
    }

    public RelNode getRoot() {
      return root;
    }

    /**
     * Scans every conditional task (id prefix "C") and appends newTask to each candidate that
     * already lists oldTask, so the new task runs on the same branch. Candidates are part of an
     * immutable message, so the conditional and its operator are rebuilt and the task's single
     * operator is replaced.
     */
    public void addDependentPipeToCandidate(String oldTask, String newTask) {
      for (Pot.Task.Builder task : allTasks) {
        if (task.getId().startsWith("C")) {  //is conditional task
          assert task.getOperatorTreeList().size() == 1;
          Pot.PhysicalOperator originalOp = task.getOperatorTree(0);
          List<ConditionalProtos.Conditional.Candidate> newCandidates = Lists.newArrayList();
          boolean updated = false;
          for (ConditionalProtos.Conditional.Candidate candidate : originalOp.getConditionalOrBuilder()
              .getCandidatesList()) {
            if (candidate.getTasksList().contains(oldTask)) {
              newCandidates.add(candidate.toBuilder().addTasks(newTask).build());
              updated = true;
            } else {
              newCandidates.add(candidate);
            }
          }
          if (updated) {
            ConditionalProtos.Conditional.Builder newCondition = originalOp.getConditional()
                .toBuilder().clearCandidates().addAllCandidates(newCandidates);
            Pot.PhysicalOperator.Builder newOperator = originalOp.toBuilder().setConditional(newCondition);
            task.clearOperatorTree().addOperatorTree(newOperator);
          }
        }
      }
    }

    /**
     * Like addDependentPipeToCandidate, but swaps oldTask for newTask in place instead of adding
     * it. indexOf finds the first occurrence, so if a candidate lists oldTask twice only the first
     * is replaced.
     */
    public void replaceCandidate(String oldTask, String newTask) {
      for (Pot.Task.Builder task : allTasks) {
        if (task.getId().startsWith("C")) {  //is conditional task
          assert task.getOperatorTreeList().size() == 1;
          Pot.PhysicalOperator originalOp = task.getOperatorTree(0);
          List<ConditionalProtos.Conditional.Candidate> newCandidates = Lists.newArrayList();
          boolean updated = false;
          for (ConditionalProtos.Conditional.Candidate candidate : originalOp.getConditionalOrBuilder()
              .getCandidatesList()) {
            if (candidate.getTasksList().contains(oldTask)) {
              int taskIndex = candidate.getTasksList().indexOf(oldTask);
              newCandidates.add(candidate.toBuilder().setTasks(taskIndex, newTask).build());
              updated = true;
            } else {
              newCandidates.add(candidate);
            }
          }
          if (updated) {
            ConditionalProtos.Conditional.Builder newCondition = originalOp.getConditional()
                .toBuilder().clearCandidates().addAllCandidates(newCandidates);
            Pot.PhysicalOperator.Builder newOperator = originalOp.toBuilder().setConditional(newCondition);
            task.clearOperatorTree().addOperatorTree(newOperator);
          }
        }
      }
    }

    /**
     * The identity of a pipe: source and target task and operator ids. The mode and shuffle mode
     * are not part of it, so a data pipe and a dependent pipe between the same endpoints count as
     * duplicates, and whichever comes first is kept.
     */
    private static class DeduplicatedPipe {

      private String srcTaskId;
      private String srcOpId;
      private String targetTaskId;
      private String targetOpId;

      private DeduplicatedPipe(String srcTaskId, String srcOpId, String targetTaskId, String targetOpId) {
        this.srcTaskId = srcTaskId;
        this.srcOpId = srcOpId;
        this.targetTaskId = targetTaskId;
        this.targetOpId = targetOpId;
      }

      @Override
      public boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (o == null || getClass() != o.getClass()) {
          return false;
        }
        DeduplicatedPipe that = (DeduplicatedPipe) o;
        return Objects.equals(srcTaskId, that.srcTaskId) &&
            Objects.equals(srcOpId, that.srcOpId) &&
            Objects.equals(targetTaskId, that.targetTaskId) &&
            Objects.equals(targetOpId, that.targetOpId);
      }

      @Override
      public int hashCode() {
        return Objects.hash(srcTaskId, srcOpId, targetTaskId, targetOpId);
      }
    }

    // pipes may be added more than once, so the added ones are recorded to keep them unique
    private static class DeduplicatedPipes {

      /**
       * Pipe builders in the order added; updatePipes(String, String) rewrites their endpoints in
       * place.
       */
      private List<Pot.TaskTree.Pipes.Builder> pipes = Lists.newArrayList();
      // record the added pipes
      private Set<DeduplicatedPipe> sets = Sets.newHashSet();

      public List<Pot.TaskTree.Pipes.Builder> getPipes() {
        return pipes;
      }

      /**
       * Matches on the source operator only, across all tasks, and returns the destination
       * operator of the first match, or "" when none matches.
       */
      public String getTargetOpId(String srcOpId) {
        List<Pot.TaskTree.Pipes.Builder> meetPipes
            = pipes.stream().filter(p -> p.getSource().getOperatorId().equals(srcOpId)).collect(Collectors.toList());

        if (meetPipes.isEmpty()) {
          return "";
        }
        return meetPipes.get(0).getDestination().getOperatorId();
      }

      // mode could be PAIR_WISE or PARTIAL, FULL is the same as DEFAULT
      public void addDataPipe(
          String srcTaskId, String srcOpId, String targetTaskId, String targetOpId, ShuffleMode shuffleMode) {
        // Stops early when the same four endpoints were added before, with any mode.
        if (!tryAddPipeSet(srcTaskId, srcOpId, targetTaskId, targetOpId)) {
          return;
        }

        Pot.TaskTree.Pipes.Builder pipe = Pot.TaskTree.Pipes.newBuilder()
            .setSource(Pot.AccessPoint.newBuilder().setOperatorId(srcOpId).setTaskId(srcTaskId))
            .setDestination(Pot.AccessPoint.newBuilder().setOperatorId(targetOpId).setTaskId(targetTaskId));
        // DEFAULT and any other mode leave the shuffle mode field unset.
        if (shuffleMode == ShuffleMode.PARTIAL) {
          pipe.setShuffleMode(Pot.TaskTree.Pipes.ShuffleMode.PARTIAL);
        } else if (shuffleMode == ShuffleMode.PAIR_WISE) {
          pipe.setShuffleMode(Pot.TaskTree.Pipes.ShuffleMode.PAIR_WISE);
        }
        pipes.add(pipe);
      }

      //set the pipes dependency
      public void addDependentPipe(
          String srcTaskId, String srcOpId, String targetTaskId, String targetOpId) {
        // Shares the duplicate set with data pipes, so an earlier data pipe on the same endpoints
        // blocks this dependent pipe.
        if (!tryAddPipeSet(srcTaskId, srcOpId, targetTaskId, targetOpId)) {
          return;
        }

        Pot.TaskTree.Pipes.Builder pipe = Pot.TaskTree.Pipes.newBuilder()
            .setSource(Pot.AccessPoint.newBuilder().setOperatorId(srcOpId).setTaskId(srcTaskId))
            .setDestination(Pot.AccessPoint.newBuilder().setOperatorId(targetOpId).setTaskId(targetTaskId))
            .setMode(Pot.TaskTree.Pipes.Mode.DEPENDENT);
        pipes.add(pipe);
      }

      // copy every pipe touching operator opId in oldTaskId, with newTaskId in place of oldTaskId
      public void copyPipe(String opId, String oldTaskId, String newTaskId) {
        // New pipes are gathered first and added afterwards, so pipes is not changed while it is
        // being streamed. A pipe whose source and destination are both opId in oldTaskId has both
        // ends moved to newTaskId.
        List<Pot.TaskTree.Pipes.Builder> newPipes = Lists.newLinkedList();
        pipes.stream().filter(p -> {
          Pot.AccessPoint src = p.getSource();
          Pot.AccessPoint dest = p.getDestination();
          return (dest.getTaskId().equals(oldTaskId) && dest.getOperatorId().equals(opId))
              || (src.getTaskId().equals(oldTaskId) && src.getOperatorId().equals(opId));
        }).forEach(p -> {
          Pot.AccessPoint src = p.getSource();
          Pot.AccessPoint dest = p.getDestination();
          Pot.TaskTree.Pipes.Builder pipe = Pot.TaskTree.Pipes.newBuilder();
          // change source
          if (src.getTaskId().equals(oldTaskId) && src.getOperatorId().equals(opId)) {
            pipe.setSource(Pot.AccessPoint.newBuilder().setOperatorId(opId).setTaskId(newTaskId));
          } else { //copy source
            pipe.setSource(Pot.AccessPoint.newBuilder().setOperatorId(src.getOperatorId()).setTaskId(src.getTaskId()));
          }
          // change destination
          if (dest.getTaskId().equals(oldTaskId) && dest.getOperatorId().equals(opId)) {
            pipe.setDestination(Pot.AccessPoint.newBuilder().setOperatorId(opId).setTaskId(newTaskId));
          } else { // copy destination
            pipe.setDestination(
                Pot.AccessPoint.newBuilder().setOperatorId(dest.getOperatorId()).setTaskId(dest.getTaskId()));
          }
          // Shuffle mode and aggregate modes are not carried over; the copy holds only the
          // endpoints and the mode.
          pipe.setMode(p.getMode());  // set original pipe's mode.
          newPipes.add(pipe);
        });

        // don't duplicated add pipe
        newPipes.forEach(p -> {
          Pot.AccessPoint source = p.getSource();
          Pot.AccessPoint destination = p.getDestination();
          if (tryAddPipeSet(source.getTaskId(), source.getOperatorId(),
              destination.getTaskId(), destination.getOperatorId())) {
            pipes.add(p);
          }
        });
      }

      // replace old task with new task in pipes after merge new task
      public void updatePipes(String oldTask, String newTask) {
        // Edits the pipe builders in place. Each endpoint that names oldTask is checked
        // separately, and the duplicate key is removed and re-added with the new task id.
        // Aggregate mode ids that name oldTask are renamed as well.
        if (newTask.equals(oldTask)) {
          return;
        }

        pipes.forEach(p -> {
          Pot.AccessPoint dest = p.getDestination();
          Pot.AccessPoint source = p.getSource();
          // replace with new task's id
          if (dest.getTaskId().equals(oldTask)) {
            // remove old pipe's info and add new pipe's unique ID.
            tryRemovePipeSet(p);
            if (tryAddPipeSet(source.getTaskId(), source.getOperatorId(), newTask, dest.getOperatorId())) {
              p.setDestination(Pot.AccessPoint.newBuilder().setTaskId(newTask).setOperatorId(dest.getOperatorId()));
            }
          }
          if (source.getTaskId().equals(oldTask)) {
            tryRemovePipeSet(p);
            if (tryAddPipeSet(newTask, source.getOperatorId(), dest.getTaskId(), dest.getOperatorId())) {
              p.setSource(Pot.AccessPoint.newBuilder().setTaskId(newTask).setOperatorId(source.getOperatorId()));
            }
          }
          for (Pot.AggregateMode.Builder aggregateMode : p.getAggregateModeBuilderList()) {
            if (aggregateMode.getId().equals(oldTask)) {
              aggregateMode.setId(newTask);
            }
          }
        });
      }

      /**
       * Maps the proto shuffle mode back to the planner enum so that updatePipes(String, List) can
       * re-add data pipes through addDataPipe; any other value throws.
       */
      private ShuffleMode convert(Pot.TaskTree.Pipes.ShuffleMode mode) {
        if (mode == Pot.TaskTree.Pipes.ShuffleMode.PARTIAL) {
          return ShuffleMode.PARTIAL;
        } else if (mode == Pot.TaskTree.Pipes.ShuffleMode.PAIR_WISE) {
          return ShuffleMode.PAIR_WISE;
        } else if (mode == Pot.TaskTree.Pipes.ShuffleMode.FULL) {
          return ShuffleMode.DEFAULT;
        } else {
          throw new RuntimeException("Unexpected shuffle mode: " + mode);
        }
      }

      /**
       * Used when one merged task is replaced by several holding tasks. Each pipe touching oldTask
       * is removed, then re-added once per new task through addDataPipe or addDependentPipe, which
       * filter duplicates. For example, pipe M3->M5 with oldTask M3 and newTasks [M1, M2] becomes
       * M1->M5 and M2->M5.
       */
      private void updatePipes(String oldTask, List<String> newTasks) {
        // replace old task with new task in pipes after merge new-task
        if (newTasks.size() == 1) {
          updatePipes(oldTask, newTasks.get(0));
          return;
        }

        Predicate<Pot.TaskTree.Pipes.Builder> isOldTaskRelated = p ->
            p.getDestination().getTaskId().equals(oldTask)
                || p.getSource().getTaskId().equals(oldTask);
        // Takes a snapshot of the related pipes first, because removePipe and the add calls change
        // the list during the loop.
        List<Pot.TaskTree.Pipes.Builder> related
            = pipes.stream().filter(isOldTaskRelated).collect(Collectors.toList());

        related.forEach(oldPipe -> {
          Pot.AccessPoint source = oldPipe.getSource();
          Pot.AccessPoint dest = oldPipe.getDestination();

          // replace with new task's id
          if (dest.getTaskId().equals(oldTask)) {
            removePipe(oldPipe);
            newTasks.forEach(newTaskId -> {
              Pot.TaskTree.Pipes.Builder clonedPipe = oldPipe.clone();
              clonedPipe.setDestination(Pot.AccessPoint.newBuilder().setTaskId(newTaskId)
                  .setOperatorId(dest.getOperatorId()));
              // Only DATA and DEPENDENT pipes are re-created; a pipe of any other mode has already
              // been removed and is not added back.
              switch (oldPipe.getMode()) {
                case DATA:
                  //plus new pipe
                  addDataPipe(source.getTaskId(), source.getOperatorId(), newTaskId, dest.getOperatorId(),
                      convert(oldPipe.getShuffleMode()));
                  break;
                case DEPENDENT:
                  addDependentPipe(source.getTaskId(), source.getOperatorId(), newTaskId, dest.getOperatorId());
                  break;
                default:
                  break;
              }
            });
          } else { //source.getTaskId().equals(oldTask)
            removePipe(oldPipe);
            newTasks.forEach(newTaskId -> {
              Pot.TaskTree.Pipes.Builder clonedPipe = oldPipe.clone();
              clonedPipe.setSource(Pot.AccessPoint.newBuilder().setTaskId(newTaskId)
                  .setOperatorId(source.getOperatorId()));
              switch (oldPipe.getMode()) {
                case DATA:
                  addDataPipe(newTaskId, source.getOperatorId(), dest.getTaskId(), dest.getOperatorId(),
                      convert(oldPipe.getShuffleMode()));
                  break;
                case DEPENDENT:
                  addDependentPipe(newTaskId, source.getOperatorId(), dest.getTaskId(), dest.getOperatorId());
                  break;
                default:
                  break;
              }
            });
          }
        });
      }

      // if contain, return false. if not contain, add and return true.
      private boolean tryAddPipeSet(String srcTaskId, String srcOpId, String targetTaskId, String targetOpId) {
        // Registers the key as a side effect, so a caller that fails to add the pipe afterwards
        // would leave the key blocking later adds.
        DeduplicatedPipe dp
            = new DeduplicatedPipe(srcTaskId, srcOpId, targetTaskId, targetOpId);
        if (sets.contains(dp)) {
          return false;
        } else {
          sets.add(dp);
          return true;
        }
      }

      private boolean tryRemovePipeSet(String srcTaskId, String srcOpId, String targetTaskId, String targetOpId) {
        DeduplicatedPipe dp
            = new DeduplicatedPipe(srcTaskId, srcOpId, targetTaskId, targetOpId);
        return sets.remove(dp);
      }

      private boolean tryRemovePipeSet(Pot.TaskTree.Pipes.Builder pipe) {
        return tryRemovePipeSet(
            pipe.getSource().getTaskId(), pipe.getSource().getOperatorId(),
            pipe.getDestination().getTaskId(), pipe.getDestination().getOperatorId()
        );
      }

      // return whether remove or not
      private boolean removePipe(Pot.TaskTree.Pipes.Builder pipe) {
        // Removes the builder from the list only if its key was registered; a pipe whose key was
        // never registered stays in the list.
        if (tryRemovePipeSet(pipe)) {
          pipes.remove(pipe);
          return true;
        }
        return false;
      }
    }

    /**
     * Assigns operator ids to nodes. Origin ids are created lazily, one per node, while target ids
     * record where a node's output ends up after operators are fused. Both the counters and the
     * removal set are shared with other objects, not owned.
     */
    public static class NodeIdMapping {
      // Map operator id for every relnode. RelNode -> Pot ID
      Map<RelNode, String> node2OpOriginId = new LinkedHashMap<>();
      // Some relnodes will rewrite other relnodes after transform.
      Map<RelNode, String> node2OpTargetId = Maps.newHashMap();

      /**
       * The counter map comes from OdpsRelContext, so every NodeIdMapping for the same cluster
       * continues the same per-type numbering.
       */
      final Map<String,Integer> idCounter;
      final Set<RelNode> markRemoveRelNode;

      public NodeIdMapping(Map<String, Integer> idCounter, Set<RelNode> markRemoveRelNode) {
        this.idCounter = idCounter;
        this.markRemoveRelNode = markRemoveRelNode;
      }

      // Not thread-safe
      private String generateOpId(RelNode node) {
        // The id is a type prefix plus a per-prefix counter, e.g. two filters become Filter1 and
        // Filter2. A Sort with a fetch uses the separate Limit counter, both table scan classes
        // share the TableScan counter, and a class not found in SupportedRelType is numbered under
        // INTER.
        String type;
        if (isLimit(node)) {
          type = "Limit";
        } else if (isDppProducer(node)) {
          type = "DppDynamicProducer";
        } else if (isLocalProducer(node)) {
          type = "LocalDynamicProducer";
        } else {
          type = SupportedRelType.getRelNodeName(node.getClass());
        }
        Integer c = idCounter.getOrDefault(type, 0) + 1;
        idCounter.put(type, c);
        return String.format("%s%d", type, c);
      }

      private boolean isDppProducer(RelNode node) {
        if (node instanceof DynamicFilterProducer) {
          DynamicFilterProducer p = (DynamicFilterProducer) node;
          return p.isDpp();
        }
        return false;
      }

      private boolean isLocalProducer(RelNode node) {
        if (node instanceof DynamicFilterProducer) {
          DynamicFilterProducer p = (DynamicFilterProducer) node;
          return p.isLocal();
        }
        return false;
      }

      private boolean isLimit(RelNode node) {
        if (node instanceof OdpsPhysicalSort) {
          OdpsPhysicalSort sort = (OdpsPhysicalSort) node;
          return sort.fetch != null;
        }
        return false;
      }

      /**
       * A node marked as removed has no id of its own: the call recurses to its first input, so a
       * chain of renaming projects resolves to the first real operator below it. Any other node
       * gets an id the first time it is asked for.
       */
      public String getOpOriginId(RelNode node) {
        assert node != null;
        if (markRemoveRelNode.contains(node)) {
          return getOpOriginId(node.getInput(0));
        }
        return node2OpOriginId.computeIfAbsent(
            node, k -> generateOpId(node));
      }

      void setOpOriginId(RelNode node, String id) {
        node2OpOriginId.put(node, id);
      }

      public void setOpTargetId(RelNode node, String opId) {
        node2OpTargetId.put(node, opId);
      }

      /**
       * Resolution order: an explicit target id wins, then a removed node defers to its input, and
       * otherwise the origin id is returned as stored. Unlike getOpOriginId this never creates an
       * id, so it gives null for a node that was never assigned one.
       */
      public String getOpTargetId(RelNode node) {
        if (node2OpTargetId.containsKey(node)) {
          return node2OpTargetId.get(node);
        }

        if (markRemoveRelNode.contains(node)) {
          return getOpTargetId(node.getInput(0));
        }

        return node2OpOriginId.get(node);
      }
    }

    /**
     * Used for a full plan walk. It creates its own id mapping around the cluster-wide counters
     * and this context's removal set, so projects marked later are seen by the mapping at once.
     */
    public ConvertContext(
        RelMetadataQuery mq,
        OdpsRelContext odpsRelContext,
        OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping
    ) {
      this.builder = Pot.ExecutionPlan.newBuilder().setPot(Pot.TaskTree.newBuilder());
      this.mq = mq;
      this.odpsRelContext = odpsRelContext;
      // The cluster and cache settings are read once here; later config changes do not reach these
      // fields.
      this.jobRunningCluster = odpsRelContext.getConfig().get("odps.sql.runtime.cluster");
      this.cacheHeuristicDisable = odpsRelContext.getConfig().getBool("odps.compiler.task.cache.heuristic.disable", false);
      this.node2OpIdMapping = new NodeIdMapping(odpsRelContext.getOpIdCounter(), markRemoveRelNode);
      this.node2ParentMapping = node2ParentMapping;
    }

    /**
     * Used for a sub-context that must produce ids and schemas consistent with an outer context.
     * The caller's id mapping keeps the removal set it was built with, while this context starts
     * with its own empty set and empty task list.
     */
    public ConvertContext(
        RelMetadataQuery mq,
        OdpsRelContext odpsRelContext,
        OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping,
        NodeIdMapping node2OpIdMapping,
        Map<RelNode, SchemaProtos.Schema> schemaMap
    ) {
      this.builder = Pot.ExecutionPlan.newBuilder().setPot(Pot.TaskTree.newBuilder());
      this.mq = mq;
      this.odpsRelContext = odpsRelContext;
      this.jobRunningCluster = odpsRelContext.getConfig().get("odps.sql.runtime.cluster");
      this.cacheHeuristicDisable = odpsRelContext.getConfig().getBool("odps.compiler.task.cache.heuristic.disable", false);
      this.node2OpIdMapping = node2OpIdMapping;
      this.node2ParentMapping = node2ParentMapping;
      this.schemaMap = schemaMap;
    }

    public List<Pot.Task.Builder> getAllTasks() {
      return allTasks;
    }

    public void addSchema(RelNode node, SchemaProtos.Schema schema) {
      schemaMap.put(node, schema);
    }

    /**
     * A removed project only renames columns, so the index is used directly on the schema of the
     * first non-removed node below it. Otherwise a pruned node stores only its kept columns, and
     * the original index is translated to its position: with pruned list [4, 1, 7], index 7 reads
     * schema column 2. The index must be in the list.
     */
    public SchemaProtos.Schema.Columns getSchemaColumn(RelNode node, int index) {
      if (markRemoveRelNode(node)) {
        // a removed project only renames its input columns, so read the column from the
        // first input that is not removed.
        assert node instanceof Project;
        node = node.getInput(0);
        while (markRemoveRelNode(node)) {
          node = node.getInput(0);
        }

        SchemaProtos.Schema schema = schemaMap.get(node);
        return schema.getColumns(index);
      }

      SchemaProtos.Schema schema = schemaMap.get(node);
      List<Integer> columns = columnPruneInfo.get(node);
      if (columns != null && !columns.isEmpty()) {
        return schema.getColumns(columns.indexOf(index));
      }
      return schema.getColumns(index);
    }

    public RelNode getTableSinkOfFreerideAdhocSink(RelNode freerideAdhocSink) {
      // Returns null when the context has no freeride sink map or the map has no entry for this
      // sink.
      if (odpsRelContext.getFreerideAdhocSinks() != null) {
        return odpsRelContext.getFreerideAdhocSinks().get(freerideAdhocSink);
      }
      return null;
    }

    // task related method start;
    private int taskSeq = 1;

    /**
     * Ids start as M1, M2, ... from a sequence shared by all tasks; updateTaskName may later
     * change the prefix but keeps the number.
     */
    public Pot.Task.Builder createNewTask() {
      Pot.Task.Builder task = Pot.Task.newBuilder().setId("M" + taskSeq);
      taskSeq++;
      allTasks.add(task);

      taskId2TaskMap.put(task.getId(), task);
      return task;
    }

    public List<Pot.PhysicalOperator.Builder> getAllOperators() {
      return new ArrayList<>(opId2OpMap.values());
    }

    // ----------- operator related method start -----------//
    public void addControlOperator(Pot.PhysicalOperator.Builder op,
                                   List<ConditionalProtos.Conditional.Candidate.Builder> candidates, RelNode node) {
      // The control task gets the next sequence number with prefix C, e.g. M7 becomes C7. It gets
      // a dependent pipe (empty operator ids) to each candidate task, and every input task that is
      // not itself a candidate gets a dependent pipe into it. The operator is not put into
      // opId2OpMap or opId2TaskMap.
      Pot.Task.Builder current = createNewTask();
      current.addOperatorTree(op);
      current.setId("C" + current.getId().substring(1));

      task2RelNodeMap.put(current, node);
      addSchema(node, Schemas.schema(null, node, this));
      Set<String> allPathTasks = Sets.newHashSet();
      for (ConditionalProtos.Conditional.Candidate.Builder c : candidates) {
        for (String s : c.getTasksList()) {
          addDependentPipe(current.getId(), "", s, "");
          allPathTasks.add(s);
        }
      }

      // dependency for path which is not in the candidates
      for (RelNode n : node.getInputs()) {
        getTask(node2OpIdMapping.getOpOriginId(n)).forEach(t -> {
          String taskId = t.getId();
          if (!allPathTasks.contains(taskId)) {
            String srcOpId = node2OpIdMapping.getOpOriginId(n);
            // The destination operator is whatever an existing pipe from the same source operator
            // already targets, or "" if there is none.
            addDependentPipe(taskId, srcOpId, current.getId(),
                pipes.getTargetOpId(srcOpId));
          }
        });
      }
    }

    public void addPhysicalOperator(Pot.PhysicalOperator.Builder op, String opId, RelNode node) {
      addPhysicalOperator(op, opId, node, false);
    }

    /**
     * Chooses the target tasks. A limit joins the tasks already registered for its own origin id.
     * A leaf or StreamlineRead starts a new task. A single-input node joins all of its input's
     * tasks. A multi-input node starts from its last input and merges in inputs 0 to n-2 one by
     * one, so with inputs in M1 and M2 the join ends up in M1 and M2 is folded into it.
     */
    public void addPhysicalOperator(Pot.PhysicalOperator.Builder op, String opId, RelNode node, boolean isLimit) {
      if (node == null) {
        throw new IllegalStateException("RelNode is null!\nop: " + op + "\nopId: " + opId);
      }

      Collection<Pot.Task.Builder> current = null;
      if (isLimit) { // Limit Task 和之前最后一个Task合并为一个Task
        current = getTask(node2OpIdMapping.getOpOriginId(node));
        // For Union and Join, we need to merge their inputs to be the same one. But for other operators,
        // we can just create a new task regardless of the input being fine or not.
      } else if (node.getInputs().isEmpty() || node instanceof OdpsPhysicalStreamlineRead) {
        current = Collections.singletonList(createNewTask());
      } else if (node.getInputs().size() == 1) {
        Collection<Pot.Task.Builder> inputTasks = getTask(node2OpIdMapping.getOpOriginId(node.getInput(0)));
        current = Lists.newArrayList(inputTasks);
      } else {
        current = Lists.newArrayList(
            getTask(node2OpIdMapping.getOpOriginId(node.getInput(node.getInputs().size() - 1)))
        );
        for (int i = 0; i < node.getInputs().size() - 1; i++) {
          Collection<Pot.Task.Builder> inputTasks
              = Lists.newArrayList(getTask(node2OpIdMapping.getOpOriginId(node.getInput(i))));
          current = mergeTasks(current, inputTasks);
        }
      }

      // The same builder instance is appended to every target task, so later edits to op appear in
      // each of them.
      current.forEach(t -> {
        t.addOperatorTree(op);
        // the opId could be an old one rather than a new one, since operators may have been fused.
        opId2TaskMap.put(opId, t);
      });
      opId2OpMap.put(opId, op);
      // The key is a snapshot taken now; later changes to the builder are not reflected in it.
      op2OpIdMap.put(op.build(), opId);
      // generate new id after operators added
      current.forEach(t -> updateTaskName(t, this));

      // A StreamlineRead always starts a new task here, so this pipe crosses from the task of its
      // input to the new task and carries the read's shuffle mode.
      if (!isLimit && node instanceof OdpsPhysicalStreamlineRead) {
        addDataPipe(node2OpIdMapping.getOpOriginId(node.getInput(0)),
            node2OpIdMapping.getOpOriginId(node), ((OdpsPhysicalStreamlineRead)node).getShuffleMode());
      }

      // For LIMIT, if it is the first operator in the task, current.relNode is the limit operator which might change
      // the schema of the first operator. For this reason, we use the relNode of the first operator rather than limit.
      if (!isLimit) {
        current.forEach(t -> task2RelNodeMap.put(t, node));
      }
    }

    /**
     * Walks the operators in order. C and M stop the walk at once; J overwrites any earlier prefix
     * but keeps scanning; R is taken only if nothing came first. [StreamlineRead, HashJoin] gives
     * J, and [StreamlineRead, DataSource] gives M. When the id changes, pipes and conditional
     * candidates are renamed to match.
     */
    public static void updateTaskName(Pot.Task.Builder t, ConvertContext ctx) {
      String id = t.getId();
      String seq = id.substring(1);
      String newId = null;
      for (Pot.PhysicalOperator op : t.getOperatorTreeList()) {
        if (op.hasConditional()) { //priority of C > M > J > R
          newId = "C" + seq;
          break;
        } else if (op.hasDataSource()) {
          newId = "M" + seq;
          break;
        } else if (op.hasHashJoin() || op.hasMergeJoin()
            || op.hasShuffledHashJoin()) {
          newId = "J" + seq;
        } else if (op.hasStreamlineRead() && newId == null) {  // first R is fine
          newId = "R" + seq;
        }
      }
      if (newId != null && !newId.equals(id)) {
        t.setId(newId);  //rename
        ctx.updatePipes(id, newId);
        ctx.replaceCandidate(id, newId);
      }
    }

    /**
     * Finds each occurrence by mapping the built operator back to its id through op2OpIdMap. After
     * a removal the index is stepped back so the element that moved into position i is checked
     * too. The opId2TaskMap entries are left as they are, and the tasks that lost an operator are
     * returned so callers can drop tasks that became empty.
     */
    private Set<Pot.Task.Builder> removeOperator(String opId) {
      Set<Pot.Task.Builder> changedTasks = Sets.newHashSet();
      for (Pot.Task.Builder t : opId2TaskMap.get(opId)) {
        List<Pot.PhysicalOperator> ops = t.getOperatorTreeList();
        for (int i = 0; i < ops.size(); i++) {
          if (op2OpIdMap.get(ops.get(i)).equals(opId)) {
            t.removeOperatorTree(i);
            i--;
            changedTasks.add(t);
          }
        }
      }
      return changedTasks;
    }

    /**
     * Replaces, in every task holding the producer, the dynamic partition prune operator whose own
     * id matches; other operators are left alone.
     */
    private void updateDppOpInTask(String producerId, Pot.PhysicalOperator.Builder newOp) {
      for (Pot.Task.Builder t : opId2TaskMap.get(producerId)) {
        List<Pot.PhysicalOperator> ops = t.getOperatorTreeList();
        for (int i = 0; i < ops.size(); i++) {
          Pot.PhysicalOperator op = ops.get(i);
          if (op.hasDynamicPartitionPrune() && op.getDynamicPartitionPrune().getId().equals(producerId)) {
            t.setOperatorTree(i, newOp);
          }
        }
      }
    }

    private void updateDynamicFilterCollectOpInTask(String producerId, Pot.PhysicalOperator.Builder newOp) {
      for (Pot.Task.Builder t : opId2TaskMap.get(producerId)) {
        List<Pot.PhysicalOperator> ops = t.getOperatorTreeList();
        for (int i = 0; i < ops.size(); i++) {
          Pot.PhysicalOperator op = ops.get(i);
          if (op.hasDynamicFilterCollect()
              && op.getDynamicFilterCollect().getId().equals(producerId)) {
            t.setOperatorTree(i, newOp);
          }
        }
      }
    }

    // ----------- operator related method end -----------//

    private boolean isLegitDpp(Pot.Task.Builder task, TableScan tableScan, Set<OdpsPhysicalTableScan> dppConsumers) {
      DynamicPartitionPruneLegalityChecker checker = new DynamicPartitionPruneLegalityChecker(
          task, tableScan, node2ParentMapping, dppConsumers, task2RelNodeMap);
      return checker.isLegit();
    }

    private boolean isLegitBucketPruning(Pot.Task.Builder task, TableScan tableScan,
                                         Set<OdpsPhysicalTableScan> consumers) {
      BucketPruneLegalityChecker checker = new BucketPruneLegalityChecker(
        task, tableScan, node2ParentMapping, consumers, task2RelNodeMap);
      return checker.isLegit();
    }

    /**
     * Walks down from a producer copy and cuts StreamlineWrite, StreamlineRead and Buffer nodes
     * out by pointing the parent at the node's input. Streamline nodes are recorded as shuffles
     * and stop the collection of ahead-of-shuffle nodes; buffers are only cut out.
     */
    static class NodeDistinguishVisitor extends RelVisitor {
      boolean stop = false;
      List<RelNode> shuffleNodes = Lists.newArrayList();
      List<RelNode> aheadShuffleNodes = Lists.newArrayList();

      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        if (node instanceof OdpsPhysicalStreamlineWrite
            || node instanceof OdpsPhysicalStreamlineRead
            || node instanceof OdpsPhysicalBufferOperator) {
          RelNode input = ((SingleRel) node).getInput();
          parent.replaceInput(ordinal, input);
          if (!(node instanceof OdpsPhysicalBufferOperator)) {
            shuffleNodes.add(node);
            stop = true;
          }
          // Continues on the input with the same parent and ordinal, so a run of consecutive
          // cut-out nodes is removed completely.
          visit(input, ordinal, parent);
        } else if (!stop) {
          aheadShuffleNodes.add(node);
          super.visit(node, ordinal, parent);
        }
      }
    }


    /**
     * 1. Copy the producer and its upstream RelNode chain (before Shuffle) to the Task of the operator
     *    right below the shuffle, and remove the producer chain in original Task.
     * 2. Return the RelNode cloned from original producer. Since there might be multiple dpp producers,
     *    we would like to reuse the pushed down producer if possible.
     */
    private Pair<Pot.Task.Builder, String> pushDownDppProducer(
        DynamicFilterProducer producer, String originProducerOpId) {
      // create a copied DynamicFilterProducer relnode
      OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(root.getCluster());
      // Builds a producer copy over the same probe, cuts the shuffle nodes out of it, and if a
      // shuffle was found moves the producer and its pre-shuffle chain into the task of the node
      // right below the last shuffle recorded. The moved nodes are cloned and converted in a
      // sub-context that shares this context's id mapping and schemas, so they get fresh,
      // non-clashing ids.
      OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();
      relNode2ParentMapping.go(producer);
      // The copy reuses the producer's cardinality, keys, probe and the local and hinted flags,
      // with the fourth argument fixed to true.
      RelNode copy = DynamicFilterProducer.create(
          Long.valueOf(producer.getCardinality()), producer.getKeys(), producer.getProbe(), true, producer.isLocal(),
          producer.isHinted());

      // collect the operators ahead of the shuffle, bypassing StreamlineWrite, StreamlineRead and BufferOperator
      NodeDistinguishVisitor nodeDistinguishVisitor = new NodeDistinguishVisitor();
      copy = nodeDistinguishVisitor.go(copy);
      List<RelNode> aheadShuffleNodes = nodeDistinguishVisitor.aheadShuffleNodes;
      List<RelNode> shuffleNodes = nodeDistinguishVisitor.shuffleNodes;
      if (shuffleNodes.isEmpty()) {
        // no shuffle below the producer, keep it in its current task
        return Pair.of(getSingleTask(producer), originProducerOpId);
      }

      // find the last one operator before right shuffle operators in order to
      // find the corresponding Task in which operator locate
      RelNode slw = shuffleNodes.get(shuffleNodes.size() - 1); //最后一个
      // Visiting is pre-order, so the last shuffle recorded is the deepest one, and its input is
      // the operator whose task receives the producer.
      RelNode separate = slw.getInput(0);
      // remove the ahead-shuffle operators which have no other parent from the original task
      aheadShuffleNodes.forEach(node -> {
        List<RelNode> parents = node2ParentMapping.getParents(node);
        // A node with two or more parents also feeds other operators, so it stays in the original
        // task.
        if (parents != null && parents.size() < 2) {
          removeOperator(getNode2OpIdMapping().getOpOriginId(node));
        }
      });

      // remove the operators from original task and put them into corresponding task
      removeOperator(originProducerOpId);

      List<RelNode> clonedNodes = Lists.newArrayList();
      // super.visit runs first, so children are cloned before their parents and each parent clone
      // picks up its cloned input through getInputs.
      copy = new RelVisitor() {
        @Override
        public void visit(RelNode node, int ordinal, RelNode parent) {
          super.visit(node, ordinal, parent);
          if (aheadShuffleNodes.contains(node)) {
            RelNode clonedNode = node.copy(node.getTraitSet(), node.getInputs());
            if (parent != null) { //null is the root node
              parent.replaceInput(ordinal, clonedNode);
              clonedNodes.add(clonedNode);
            }
          }
        }
      }.go(copy);
      // add the root node manually
      clonedNodes.add(copy);

      ConvertContext ctx = new ConvertContext(
          root.getCluster().getMetadataQuery(), odpsRelContext, relNode2ParentMapping, node2OpIdMapping, schemaMap);
      RelVisitor visitor = new PotBuildRelVisitor(ctx);
      visitor.go(copy);

      List<Pot.PhysicalOperator.Builder> newOperators = Lists.newArrayList();
      // Looks up the builders the sub-context created for the clones, using the same shared id
      // mapping.
      clonedNodes.forEach(node -> newOperators.add(ctx.getOpId2OpMap().get(ctx.getNode2OpIdMapping().getOpOriginId(node))));

      Pot.Task.Builder targetTask = getSingleTask(separate);
      newOperators.forEach(op -> targetTask.addOperatorTree(op));

      // add mapping from operator to task
      // here we only add the operator binding key(operator-id and operator), but not schema mapping.
      String opId = ctx.getNode2OpIdMapping().getOpOriginId(copy);
      // Only the op-to-task and op-to-builder bindings are copied into this context; op2OpIdMap
      // gets no entry for the moved operators.
      clonedNodes.forEach(node -> {
        String id = ctx.getNode2OpIdMapping().getOpOriginId(node);
        opId2TaskMap.put(id, targetTask);
        opId2OpMap.put(id, ctx.getOpId2OpMap().get(id));
      });
      return Pair.of(targetTask, opId);
    }

    /**
     * 在合适的机会下做以下事情：
     * 0) 有producer consumer
     * 1）producer移动到合适的stage
     * 2）producer 与 与consumer 之间的连线 与写入dpp信息
     */
    private void addDynamicPartitionPruneInfo() {
      // A producer is dropped only if at least one consumer found it useless and no consumer found
      // it useful: the useful set overrides the useless one.
      Set<String> uselessProducerIds = Sets.newHashSet();
      Set<String> usefulProducerIds = Sets.newHashSet();
      Map<String, RelNode> opId2Dpp = Maps.newHashMap();
      for (DynamicPartitionPruneData pruneData : dppMapping.values()) {
        String producerId = getNode2OpIdMapping().getOpOriginId(pruneData.producer);
        opId2Dpp.put(producerId, pruneData.producer);
        // A producer with no consumers can prune nothing.
        if (pruneData.consumers.isEmpty()) {
          uselessProducerIds.add(producerId);
          continue;
        }

        //同一个producer 对应的 多个consumer 输出的 每个consumer 的 DynamicPartitionPruneInfo 挂载到同一个producer的 输出
        List<Pot.Task.Builder> producerTasks = Lists.newArrayList(opId2TaskMap.get(producerId));
        // Mutable on purpose: after a push-down it holds only the target task, so later consumers
        // and pipes refer to where the producer now runs.
        Set<String> producerTaskIds = producerTasks.stream().map(task -> task.getId()).collect(Collectors.toSet());

        // add dynamic partition prune info
        List<DynamicPartitionPruneProtos.PartitionPruneInfo> pruneInfos = Lists.newArrayList();
        //收集 pruneinfo 获取的 opId 和 key, 防止出现相同的  PartitionPruneInfo 重复添加;
        // [TODO] assume one dynamic filter produce only used for one input to dpp, may not correct
        Set<Pair<String, List<Integer>>> partitionPruneInfos = Sets.newHashSet();
        // 同一个producer 在有多个consumer 在同一个task 中，确保只提一个producer
        Map<RelNode, Pair<Pot.Task.Builder, String>> producer2NewTask = Maps.newHashMap();
        for (OdpsPhysicalTableScan tableScan : pruneData.consumers) {
          List<DynamicFilterConsumer.DynamicFilterData> dynamicFilterData
              = ((OdpsRelOptTable) tableScan.getTable()).getDynamicFilter();
          String consumerId = getNode2OpIdMapping().getOpOriginId(tableScan);
          List<Pot.Task.Builder> consumerTasks = Lists.newArrayList(opId2TaskMap.get(consumerId));
          // Each table scan consumer is expected in exactly one task; the check holds only when
          // assertions are enabled.
          assert consumerTasks.size() == 1;
          Pot.Task.Builder consumerTask = consumerTasks.get(0);
          String consumerTaskId = consumerTask.getId();

          // producer和consumer 需要在不同的stage 并且满足 dpp condition 。
          if (!producerTaskIds.contains(consumerTaskId)
              && isLegitDpp(consumerTask, tableScan, pruneData.consumers)) {
            uselessProducerIds.remove(producerId);
            usefulProducerIds.add(producerId);
            // Push-down is tried only for a local producer that sits in exactly one task.
            if (pruneData.producer.isLocal() && producerTasks.size() == 1) {
              boolean pushDown = true;
              Pot.Task.Builder producerTask = producerTasks.get(0);
              // no push down when the producer task only holds a StreamlineRead and the producer
              if (producerTask.getOperatorTreeList().size() == 2
                  && producerTask.getOperatorTree(0).hasStreamlineRead()) {
                pushDown = false;
              }
              if (pushDown) {
                Pair<Pot.Task.Builder, String> destination;
                // Several consumers of one producer share a single push-down; the first consumer
                // triggers it and the rest reuse the recorded task and id.
                if (producer2NewTask.containsKey(pruneData.producer)) {
                  destination = producer2NewTask.get(pruneData.producer);
                } else {
                  destination = pushDownDppProducer(pruneData.producer, producerId);
                  producer2NewTask.put(pruneData.producer, destination);
                }
                Pot.Task.Builder task = destination.getKey();
                producerTaskIds.clear();
                producerTaskIds.add(task.getId());
                // From here on producerId names the copy in the target task, so the prune info
                // below is attached to the copy's operator.
                producerId = destination.getValue();
              }
            }

            // generate dpp partition prune info
            Pot.PhysicalOperator.Builder consumer = opId2OpMap.get(consumerId);
            List<ColumnDescriptionProtos.ColumnDescription> ptCols = consumer.getDataSource().getTableScan()
                .getPartitionKeysList();
            // consumer是由partition pruning规则产生的，所以consumer的partition列一定是一个区间
            OdpsRelOptTable tbl = (OdpsRelOptTable) tableScan.getTable();
            // Partition columns follow the data columns, so key k maps to ptCols[k - start]. A
            // table of 5 columns with 2 partition columns has start 3, and key 4 selects
            // ptCols[1].
            int ptColStartIndex = tbl.getTable().numColumns() - tbl.getTable().numPartitionColumns();
            // 当前只用到了一个partition Prune, Pot中也定义了List<PartitionPruneInfo>以支持多个partition Prune
            // iterator for every dynamic filter, it could only be one currently
            for (DynamicFilterConsumer.DynamicFilterData dfd : dynamicFilterData) {
              DynamicPartitionPruneProtos.PartitionPruneInfo.Builder ppi
                  = DynamicPartitionPruneProtos.PartitionPruneInfo.newBuilder();
              ppi.setDstVertexName(consumerTaskId);
              ppi.setInputOpId(consumerId);
              List<Integer> dfKeys = dfd.getKeys();
              Pair<String, List<Integer>> pair = Pair.of(consumerId, dfKeys);
              // The same consumer operator with the same key list adds its prune info only once.
              if (partitionPruneInfos.contains(pair)) {
                continue;
              }
              partitionPruneInfos.add(pair);

              List<ColumnDescriptionProtos.ColumnDescription> keys = dfKeys.stream().
                  map(k -> ptCols.get(k - ptColStartIndex)).collect(Collectors.toList());
              ppi.addAllPartitionKeys(keys);
              pruneInfos.add(ppi.build());
            }

            // Dependency pipes with empty operator ids make each consumer task run after the
            // producer's task.
            producerTaskIds.forEach(id -> addDependentPipe(id, "", consumerTaskId, ""));
          } else {
            uselessProducerIds.add(producerId);
          }
        }

        // add partition prune info for producer
        if (!pruneInfos.isEmpty()) {
          // toBuilder copies the proto, so the builder in opId2OpMap is unchanged; the new
          // operator replaces the old one in each task where the producer id's prune operator
          // appears.
          DynamicPartitionPruneProtos.DynamicPartitionPrune.Builder dpp
              = opId2OpMap.get(producerId).getDynamicPartitionPrune().toBuilder();
          dpp.addAllPartitionPruneInfo(pruneInfos);
          updateDppOpInTask(producerId, Pot.PhysicalOperator.newBuilder().setDynamicPartitionPrune(dpp));
        }
      }

      // Keys are original producer ids; a producer that was pushed down is registered under its
      // original id only.
      Set<RelNode> dppToRemove = Sets.newHashSet();
      opId2Dpp.forEach((key, value) -> {
        if (uselessProducerIds.contains(key) && !usefulProducerIds.contains(key)) {
          dppToRemove.add(value);
        }
      });

      // remove parent node which can only be generated by dpp producer
      Set<RelNode> allNodesToRemove = Sets.newHashSet(dppToRemove);
      dppToRemove.forEach(node ->
          OdpsRelOptUtils.getRelNodeWithSingleParentRecursively(node, node2ParentMapping, allNodesToRemove));
      Set<Pot.Task.Builder> changedTasks = Sets.newHashSet();
      allNodesToRemove.forEach(node -> {
        LOG.info("Remove " + node.getDigest());
        changedTasks.addAll(removeOperator(getNode2OpIdMapping().getOpOriginId(node)));
      });

      // cleanup
      changedTasks.forEach(task -> {
        // A task left with no operators after the removals is taken out of allTasks.
        if (task.getOperatorTreeCount() == 0) {
          allTasks.remove(task);
        }
      });
    }

    /**
     * Recursively visits down from the node until it finds a OdpsPhysicalTableScan and returns it.
     * If along the down path multiple inputs nodes occur, or the leaf is not an OdpsPhysicalTableScan,
     * null will be returned.
     */
    public OdpsPhysicalTableScan findInputTableScan(RelNode node) {
      // Example: Filter -> Project -> TableScan yields the scan, while any Join on the path yields
      // null because it has two inputs.
      if (node.getInputs().size() > 1) {
        return null;
      } else if (node.getInputs().size() == 1) {
        return findInputTableScan(node.getInput(0));
      }
      return node instanceof OdpsPhysicalTableScan ? (OdpsPhysicalTableScan) node : null;
    }

    /**
     * If the consumer can benefit from Bucket pruning (map task with Enforced Parallelism),
     * add the bucket prune info to the producer and the pipe between producer and consumer.
     */
    private Set<Pot.Task.Builder> addBucketPruneInfo() {
      // The table scans of all consumers of one filter are collected first and passed to the
      // legality check as the peer set. Only consumers in map tasks with enforced parallelism
      // qualify. Each accepted consumer adds a BucketPruneInfo to the producer's collect operator
      // and a dependency pipe, and its task is returned for markPruningTasks.
      Set<Pot.Task.Builder> pruningTasks = Sets.newLinkedHashSet();
      for (BucketPruneData pruneData : bucketPruneDataMap.values()) {
        String producerId = getNode2OpIdMapping().getOpOriginId(pruneData.producer);
        List<Pot.Task.Builder> producerTasks = Lists.newArrayList(opId2TaskMap.get(producerId));
        Set<String> producerTaskIds = producerTasks.stream().map(task -> task.getId()).collect(Collectors.toSet());
        Set<OdpsPhysicalTableScan> tableScans = Sets.newHashSet();
        for (DynamicFilterConsumer consumer : pruneData.consumers) {
          OdpsPhysicalTableScan ts = findInputTableScan(consumer.getProbe());
          if (ts != null) {
            tableScans.add(ts);
          }
        }
        for (DynamicFilterConsumer dfConsumer : pruneData.consumers) {
          String consumerId = getNode2OpIdMapping().getOpOriginId(dfConsumer);
          List<Pot.Task.Builder> consumerTasks = Lists.newArrayList(opId2TaskMap.get(consumerId));
          assert consumerTasks.size() == 1;
          Pot.Task.Builder consumerTask = consumerTasks.get(0);
          if (!isMapTaskWithEnforcedParallelism(consumerTask)) {
            continue;
          }
          String consumerTaskId = consumerTask.getId();
          OdpsPhysicalTableScan ts = findInputTableScan(dfConsumer.getProbe());
          if (!producerTaskIds.contains(consumerTaskId) && ts != null
              && isLegitBucketPruning(consumerTask, ts, tableScans)) {
            String tableScanId = getNode2OpIdMapping().getOpOriginId(ts);
            // generate BucketPruneInfo
            DynamicFilterCollectProtos.BucketPruneInfo.Builder bucketPruneInfoBuilder =
              DynamicFilterCollectProtos.BucketPruneInfo.newBuilder();
            bucketPruneInfoBuilder.setDstVertexName(consumerTaskId);
            // The scan's internal distribution is cast to a hash distribution; a table with any
            // other distribution type would fail here with a ClassCastException.
            bucketPruneInfoBuilder.setBucketNumber(
              ((RelHashDistribution) ((OdpsRelOptTable) ts.getTable()).getInternalDistribution()).getBucketNum());
            bucketPruneInfoBuilder.setInputOpId(tableScanId);
            // set prune keys with reference type
            pruneData.producer.getKeys().forEach(
              key -> bucketPruneInfoBuilder.addPruneKeys(
                ProtoExpressions.reference(key, pruneData.producer, this)
              )
            );
            // add BucketPruneInfo to DynamicFilterCollect
            Pot.PhysicalOperator.Builder dfpOpBuilder = opId2OpMap.get(producerId);
            DynamicFilterCollectProtos.DynamicFilterCollect.Builder dfcBuilder =
              dfpOpBuilder.getDynamicFilterCollect().toBuilder();
            dfcBuilder.addBucketPruneInfo(bucketPruneInfoBuilder.build());
            dfpOpBuilder.setDynamicFilterCollect(dfcBuilder);
            updateDynamicFilterCollectOpInTask(producerId, dfpOpBuilder);
            producerTaskIds.forEach(id -> addDependentPipe(id, "", consumerTaskId, ""));
            pruningTasks.add(consumerTask);
          }
        }
      }
      return pruningTasks;
    }

    /**
     * Check if the map task is able to execute bucket pruning.
     *
     * @return whether the task can benefit from bucket pruning or not
     */
    private boolean canDoPruning(Pot.Task.Builder task) {
      // Tasks without any TableScan pass, since allMatch is true on an empty stream. Each scan is
      // checked against an empty peer set, unlike addBucketPruneInfo.
      List<RelNode> nodes = task2RelNodeMap.get(task);
      return nodes.stream()
          .filter((RelNode node) -> node instanceof TableScan)
          .allMatch((RelNode node) -> {
            BucketPruneLegalityChecker checker = new BucketPruneLegalityChecker(
                task, (TableScan) node, node2ParentMapping, Sets.newHashSet(), task2RelNodeMap);
            return checker.isLegit();
          });
    }

    /**
     * @return whether the task is a map task with enforced parallelism
     */
    private boolean isMapTaskWithEnforcedParallelism(Pot.Task.Builder task) {
      // Relies on the M prefix given by createNewTask and kept by updateTaskName for tasks that
      // hold a data source.
      return task.getId().startsWith("M") && task.hasEnforcedParallelism();
    }

    /**
     * Calculate all map tasks that can benefit from Bucket Pruning, and write their corresponding Ids to env.
     *
     * @param currentPruningTasks current map tasks that can participate in Bucket Pruning,
     *                           which are calculated based on DynamicFilterCollect.
     */
    private void markPruningTasks(Set<Pot.Task.Builder> currentPruningTasks) {
      // Lists the DynamicFilterCollect-based tasks first, then every other eligible map task in
      // allTasks order. The ids are written as one JSON string array, e.g. ["M2","M5"]; nothing is
      // written when the list is empty.
      List<String> allPruningTasks
        = currentPruningTasks.stream().map(Pot.Task.Builder::getId).collect(Collectors.toList());
      allTasks.forEach(task -> {
        if (!currentPruningTasks.contains(task) && isMapTaskWithEnforcedParallelism(task)) {
          if (canDoPruning(task)) {
            allPruningTasks.add(task.getId());
          }
        }
      });
      if (!allPruningTasks.isEmpty()) {
        String tasks = new Gson().toJson(allPruningTasks, new TypeToken<ArrayList>() {}.getType());
        builder.addEnvironment(
          Pot.ExecutionPlan.Environment.newBuilder().setKey("odps.sql.dynamic.data.pruning.tasks")
              .setValue(tasks).build()
        );
      }
    }

    /**
     * Order matters: schemas are cleaned first so that the pruning steps and removeOperator see
     * the rebuilt operators and their op2OpIdMap entries, and pruning runs before pipes are read
     * because it adds dependency pipes and removes tasks.
     */
    public Pot.ExecutionPlan buildPot() {
      // The returned list holds the same task builders, possibly with rebuilt operators, so
      // allTasks keeps the same identities.
      List<Pot.Task.Builder> allNewTasks = cleanSchemaEmptyColumns();
      allTasks.clear();
      allTasks.addAll(allNewTasks);


      if (!dppMapping.isEmpty()) {
        addDynamicPartitionPruneInfo();
      }

      Set<Pot.Task.Builder> pruningTasks = Sets.newLinkedHashSet();
      if (!bucketPruneDataMap.isEmpty()) {
        pruningTasks = addBucketPruneInfo();
      }

      // generate DAG
      // according to the pipes to generate the DAG graph, Key is upstream taskId
      // values are downstream taskIds.
      Multimap<String, String> graph = HashMultimap.create();
      // Key is downstream taskId
      // values are upstream taskIds.
      Multimap<String, String> reverseGraph = HashMultimap.create();
      // Every pipe is emitted, but only DATA pipes enter the graphs; dependent pipes do not affect
      // the cycle check or the task order.
      for (Pot.TaskTree.Pipes.Builder pipe : pipes.getPipes()) {
        builder.getPotBuilder().addPipes(pipe.build());
        if (pipe.getMode() == Pot.TaskTree.Pipes.Mode.DATA) {
          String from = pipe.getSource().getTaskId();
          String to = pipe.getDestination().getTaskId();
          graph.put(from, to);        // Data Pipes
          reverseGraph.put(to, from); // Data Pipes
        }
      }

      if (!DAGValidator.validate(graph)) {
        throw new RuntimeException("There is a cyclic dependency detected.");
      }

      // According to [DAG] to generate the tasks' order
      Set<Pot.Task.Builder> toAssign = Sets.newLinkedHashSet(allTasks);
      // Each pass scans the remaining tasks in order and emits the first one none of whose data
      // upstreams is still waiting, then restarts. With allTasks [J3, M1, M2] and pipes M1->J3 and
      // M2->J3 the output is M1, M2, J3. Upstream ids that match no waiting task do not block.
      while (!toAssign.isEmpty()) {
        Iterator<Pot.Task.Builder> itr = toAssign.iterator();
        while (itr.hasNext()) {
          Pot.Task.Builder t = itr.next();
          // These are tasks that have a edge to the current Task.
          Collection<String> dependencies = reverseGraph.get(t.getId());
          Set<String> toAssignIds = Sets.newHashSet();
          toAssign.forEach(tx -> toAssignIds.add(tx.getId()));
          toAssignIds.removeAll(dependencies);
          // removeAll shrinks the id set only if some upstream is still waiting, so equal sizes
          // mean the task is ready.
          if (toAssignIds.size() == toAssign.size()) { // can be assigned
            itr.remove();
            builder.getPotBuilder().addTasks(t);
            break;
          }
        }
      }
      if (odpsRelContext.isLocalMode()) {
        builder.setLocalMode(true);
      }
      OptimizerConfig config = odpsRelContext.getConfig();
      // postProcess writes resolved values into the config before it is exported, so the
      // environment carries them.
      postProcess(config);
      config.forEach((key, value) -> {
        // Internal meta properties are left out of the environment; all other config entries are
        // copied.
        if (!MetaConfUtil.isInternalProperty(key)) {
          builder.addEnvironment(
              Pot.ExecutionPlan.Environment.newBuilder().setKey(key).setValue(value).build());
        }
      });

      if (config.enableOperatorSignatureCollect()) {
        String opIdSignatureMapStr = getOpIdSignatureMapStr(config.getOperatorSignatureCountThreshold());
        if (opIdSignatureMapStr != null) {
          builder.addEnvironment(
              Pot.ExecutionPlan.Environment.newBuilder()
                  .setKey("odps.optimizer.stats.operator.signature")
                  .setValue(opIdSignatureMapStr).build());
        }
      }
      // bucket pruning for map tasks.
      if (config.enableMapperPruning()) {
        markPruningTasks(pruningTasks);
      }

      if (odpsRelContext.isReBuildMaterializedView()) {
        builder.addEnvironment(Pot.ExecutionPlan.Environment.newBuilder().setKey("is_rebuild_materialized_view")
            .setValue("true").build());
        if (odpsRelContext.skipReBuildMaterializedView()) {
          List<TableSnapshotVersion> usedTable = odpsRelContext.getUsedTable();
          assert usedTable != null;
          // A skip flag that was already set is cleared when the number of tables differs from the
          // size of the used-table list.
          if (odpsRelContext.getTableNum() != usedTable.size()) {
            odpsRelContext.setSkipReBuildMaterializedView(false);
          }
        } else if (MaterializedViewUtils.isRewroteBySelfWithoutChange(root)) {
          odpsRelContext.setSkipReBuildMaterializedView(true);
        }

        if (odpsRelContext.skipReBuildMaterializedView()) {
          builder.addEnvironment(Pot.ExecutionPlan.Environment.newBuilder().setKey("skip_rebuild_materialized_view")
              .setValue("true").build());
        }
      }
      return builder.build();
    }

    /**
     * Uses a TreeMap so the JSON is ordered by operator id. Returns null when the map is empty or
     * larger than maxCount: with a limit of 100, 150 signatures produce nothing. Only nodes that
     * received an origin id are included, so removed projects are not.
     */
    public String getOpIdSignatureMapStr(int maxCount) {
      Map<String, String> opId2Sig = new TreeMap<>();
      Map<RelNode, String> node2OpOriginId = node2OpIdMapping.node2OpOriginId;
      node2OpOriginId.forEach((key, value) -> {
        String signatures = OdpsRelMdUtils.getRelNodeSignatures(key);
        if (signatures != null) {
          opId2Sig.put(value, signatures);
        }
      });
      int size = opId2Sig.size();
      if (size > maxCount) {
        return null;
      } else if (size > 0) { // only encode the HashMap when it is not empty
        return new Gson().toJson(opId2Sig);
      } else {
        return null;
      }
    }

    private void postProcess(OptimizerConfig config) {
      // The resolved values from the config object may differ from the raw settings; they are
      // written back under the setting keys so that the exported environment matches what the
      // planner used.
      boolean useShuffleBroadcast = config.useShuffleBroadcast();
      boolean forceSingletonBroadcast = config.forceSingletonBroadcast();
      boolean useShuffleBroadcastConf = config.getBool("odps.sql.use.shuffle.broadcast", true);

      if (useShuffleBroadcastConf != useShuffleBroadcast) {
        LOG.info("config for useShuffleBroadcast is " + useShuffleBroadcastConf
            + ", while final value is " + useShuffleBroadcast);
      }

      config.set("odps.sql.use.shuffle.broadcast", useShuffleBroadcast);

      config.set("odps.optimizer.force.singleton.mapjoin", forceSingletonBroadcast);
    }

    /**
     * Each PhysicalOperator is expected to have exactly one field set, holding the concrete
     * operator message. Reflection calls toBuilder and getSchema on that message, keeps only
     * columns whose reference has both a source and a name, and rebuilds the operator when columns
     * were dropped. Messages without a schema raise NoSuchMethodException and are kept unchanged.
     */
    private List<Pot.Task.Builder> cleanSchemaEmptyColumns() {
      List<Pot.Task.Builder> allNewTasks = Lists.newLinkedList();
      for (Pot.Task.Builder task : allTasks) {
        boolean opChanged = false;
        List<Pot.PhysicalOperator> allNewOps = Lists.newLinkedList();
        for (Pot.PhysicalOperator op : task.getOperatorTreeList()) {
          // OneofDescriptor
          Map<Descriptors.FieldDescriptor, Object> allFields = op.getAllFields();
          assert allFields.size() == 1;
          Map.Entry<Descriptors.FieldDescriptor, Object> entry
              = allFields.entrySet().iterator().next();

          try {
            Object field = entry.getValue();
            Object builder = field.getClass().getMethod("toBuilder").invoke(field);
            SchemaProtos.Schema schema = (SchemaProtos.Schema) builder.getClass().getMethod("getSchema")
                .invoke(builder);
            List<SchemaProtos.Schema.Columns> filteredSchema = schema.getColumnsList().stream()
                .filter(columns -> !columns.getReference().getFrom().equals("")
                    && !columns.getReference().getName().equals(""))
                .collect(Collectors.toList());
            if (filteredSchema.size() != schema.getColumnsList().size()) {
              opChanged = true;
              SchemaProtos.Schema newSchema
                  = SchemaProtos.Schema.newBuilder().addAllColumns(filteredSchema).build();
              builder = builder.getClass().getMethod("setSchema", SchemaProtos.Schema.class)
                  .invoke(builder, newSchema);
              Object newFiled = builder.getClass().getMethod("build").invoke(builder);
              String opId = op2OpIdMap.get(op);
              op = op.toBuilder().setField(entry.getKey(), newFiled).build();
              // The rebuilt message is a new key for op2OpIdMap; without this, removeOperator
              // could not find its id.
              op2OpIdMap.put(op, opId);
            }
            allNewOps.add(op);
          } catch (NoSuchMethodException e) {
            // no schema in operator
            allNewOps.add(op);
          } catch (IllegalAccessException e) {
            allNewOps.add(op);
          } catch (InvocationTargetException e) {
            allNewOps.add(op);
          }
        }

        if (opChanged) { // one task's operators if changed, create new task builder
          // The same task builder is cleared and refilled, so references held elsewhere still see
          // the task.
          allNewTasks.add(task.clearOperatorTree().addAllOperatorTree(allNewOps));
        } else {
          allNewTasks.add(task);
        }
      }
      return allNewTasks;
    }

    /**
     * Folds one single-task side into the other side. With [M2] and [M1], M2 is the merged task:
     * its operators, op mappings, rel nodes and pipes move to M1, M2 is dropped, and [M1] is
     * returned. Equal collections return the first. Two sides that both span several tasks throw
     * so the caller can turn off the rule named in the exception.
     */
    public Collection<Pot.Task.Builder> mergeTasks(Collection<Pot.Task.Builder> tasks1,
                                                   Collection<Pot.Task.Builder> tasks2) {
      if (tasks1.equals(tasks2)) {
        return tasks1;
      }

      // Don't merge two multi-child tasks.
      // TODO: throw another exception
      if (tasks1.size() > 1 && tasks2.size() > 1) {
        throw new TurnOffRuleException(Sets.newHashSet("cj"), "Two CMJ will be merged to one task");
      }

      Collection<Pot.Task.Builder> hold;
      Pot.Task.Builder merged;
      if (tasks1.size() == 1) {
        hold = tasks2;
        merged = tasks1.iterator().next();
      } else {
        hold = tasks1;
        merged = tasks2.iterator().next();
      }

      // need to think, when merged task is hold task
      for (Pot.Task.Builder h : hold) {
        // If the single task is already one of the holding tasks, nothing needs to move.
        if (h == merged) {
          return hold;
        }
      }

      hold.forEach(h -> h.addAllOperatorTree(merged.getOperatorTreeList()));
      // The affected entries are collected first so opId2TaskMap is not changed while its entries
      // are being streamed.
      List<Map.Entry<String, Pot.Task.Builder>> effected = opId2TaskMap.entries().stream().
          filter(e -> e.getValue() == merged).collect(Collectors.toList());
      effected.forEach(e -> {
        opId2TaskMap.remove(e.getKey(), e.getValue());
        hold.forEach(h -> opId2TaskMap.put(e.getKey(), h));
      });
      if (task2RelNodeMap.containsKey(merged)) {
        hold.forEach(h -> task2RelNodeMap.putAll(h, task2RelNodeMap.get(merged)));
        task2RelNodeMap.removeAll(merged);
      }

      // always need to update the pipes for task merge.
      updatePipes(merged.getId(), hold.stream().map(h -> h.getId()).collect(Collectors.toList()));

      // remove the merged task
      allTasks.remove(merged);
      // removeIf on the values view removes every map entry whose value equals the merged builder.
      taskId2TaskMap.values().removeIf(t -> t.equals(merged));

      hold.forEach(h -> updateTaskName(h, this));
      hold.forEach(h -> replaceCandidate(merged.getId(), h.getId()));

      return hold;
    }


    // replace old task with new task in pipes after merge new task
    private void updatePipes(String oldTask, String newTask) {
      pipes.updatePipes(oldTask, newTask);
    }

    private void updatePipes(String oldTask, List<String> newTask) {
      pipes.updatePipes(oldTask, newTask);
    }

    public Collection<Pot.Task.Builder> getTask(String opId) {
      return opId2TaskMap.get(opId);
    }

    /**
     * Throws when the op sits in no task as well as in several; the message names the candidates
     * either way.
     */
    public Pot.Task.Builder getSingleTask(String opId) {
      Collection<Pot.Task.Builder> candidate = getTask(opId);
      if (candidate.size() != 1) {
        throw new IllegalStateException("op " + opId + " mapping to more than 1 tasks: " + candidate);
      }
      return candidate.iterator().next();
    }

    public Pot.Task.Builder getSingleTask(RelNode node) {
      return getSingleTask(getNode2OpIdMapping().getOpOriginId(node));
    }

    public void setDdl(CreateTableAsProtos.DDL ddl) {
      builder.setDDL(ddl);
    }

    public boolean hasDdl() {
      return builder.hasDDL();
    }

    public void addColumnPruneInfo(RelNode node, ImmutableList<Integer> outputColumns) {
      columnPruneInfo.put(node, outputColumns);
    }

    public List<Integer> getColumnPruneInfo(RelNode node) {
      return columnPruneInfo.get(node);
    }

    public void removeColumnPruneInfo(RelNode node) {
      columnPruneInfo.remove(node);
    }

    public void addMarkRemoveRelNode(RelNode relNode) {
      markRemoveRelNode.add(relNode);
    }

    /**
     * Same set that NodeIdMapping uses when resolving ids through removed projects.
     */
    public boolean markRemoveRelNode(RelNode relNode) {
      return markRemoveRelNode.contains(relNode);
    }

    public void removeMarkRemoveRelNode(RelNode relNode) {
      markRemoveRelNode.remove(relNode);
    }
  }

  /**
   * Maps each supported node class to its converter and the prefix used in generated operator ids.
   * Lookup walks superclasses, so a subclass such as a specific Project or Filter resolves to the
   * nearest registered ancestor.
   */
  enum SupportedRelType {
    TABLESCAN(OdpsPhysicalTableScan.class, new TableScanToPot(), "TableScan"),
    LTABLESCAN(OdpsPhysicalLocalTableScan.class, new LocalTableScanToPot(), "TableScan"),
    PROJECT(Project.class, new ProjectToPot(), "Project"),
    TABLESINK(TableSink.class, new TableSinkToPot(), "TableSink"),
    FILTER(Filter.class, new FilterToPot(), "Filter"),
    UNIONALL(Union.class, new UnionAllToPot(), "UnionAll"),
    WINDOW(OdpsPhysicalWindow.class, new WindowToPot(), "Window"),
    TABLEFUNCTIONSCAN(OdpsPhysicalTableScanFunctionScan.class, new TableFunctionScanToPot(), "TableFunctionScan"),
    STREAMLINEWRITE(OdpsPhysicalStreamlineWrite.class, new StreamLineWriteToPot(), "StreamLineWrite"),
    STREAMLINEREAD(OdpsPhysicalStreamlineRead.class, new StreamLineReadToPot(), "StreamLineRead"),
    HASHJOIN(OdpsPhysicalHashJoin.class, new HashJoinToPot(), "HashJoin"),
    MERGEJOIN(OdpsPhysicalMergeJoin.class, new MergeJoinToPot(), "MergeJoin"),
    HASHAGGREGATE(OdpsPhysicalHashAggregate.class, new HashAggregateToPot(), "HashAgg"),
    SORTEDAGGREGATE(OdpsPhysicalSortedAggregate.class, new SortedAggregateToPot(), "SortedAgg"),
    SORT(OdpsPhysicalSort.class, new SortToPot(), "Sort"),
    VALUES(OdpsPhysicalValues.class, new ValuesToPot(), "Values"),
    METACOLLECTOR(OdpsPhysicalMetaCollector.class, new MetaCollectorToPot(), "MetaCollector"),
    UNIQUENESSVALIDATOR(OdpsPhysicalUniquenessValidator.class, new UniquenessValidatorToPot(), "UniquenessValidator"),
    METASINK(OdpsPhysicalMetaSink.class, new MetaSinkToPot(), "MetaSink"),
    USERDEFINEDHASHJOIN(OdpsPhysicalUserDefinedHashJoin.class, new UserDefinedHashJoinToPot(), "UserDefinedHashJoin"),
    USERDEFINEDMERGEJOIN(OdpsPhysicalUserDefinedMergeJoin.class, new UserDefineMergeJoinToPot(), "UserDefinedMergeJoin"),
    ADHOCSINK(OdpsPhysicalAdhocSink.class, new AdhocSinkToPot(), "AdhocSink"),
    CONDITIONALMAPJOIN(OdpsPhysicalConditionalMapJoin.class, new ConditionalMapJoinToPot(), "ConditionalMapJoin"),
    TREEAGGREGATE(OdpsPhysicalConditionalTreeAggregate.class, new TreeAggregateToPot(), "TreeAggregate"),
    JDYTABLESCAN(PhysicalQueryableTableScan.class, new QueryableTableScanToPot(), "JDYTableScan"),
    DYNAMICFILTERPRODUCER(DynamicFilterProducer.class, new DynamicFilterProducerToPot(), "DynamicFilterProducer"),
    DYNAMICFILTERCONSUMER(DynamicFilterConsumer.class, new DynamicFilterConsumerToPot(), "DynamicFilterConsumer"),
    /**
     * A Spool node's ids use this prefix, e.g. n/a1.
     */
    SPOOL(Spool.class, new SpoolToPot(), "n/a"),
    MATERIALIZE(OdpsPhysicalMaterialize.class, new MaterializeToPot(), "Materialize"),
    BUFFER(OdpsPhysicalBufferOperator.class, new BufferOperatorToPot(), "BufferOperator"),
    EXPAND(OdpsPhysicalExpand.class, new ExpandToPot(), "Expand"),
    GROUPEDTOPN(OdpsPhysicalGroupedTopNFilter.class, new GroupedTopNToPot(), "GroupedTopN");

    private final Class<? extends RelNode> clz;
    private final ConvertFunction function;
    private final String name;
    private static Map<Class<? extends RelNode>, SupportedRelType> dict;
    private static Map<Class<? extends RelNode>, String> dictName;

    static {
      // ImmutableMap.Builder.build throws on duplicate keys, so each class may be listed only
      // once.
      ImmutableMap.Builder<Class<? extends RelNode>, PotConverter.SupportedRelType> builder
          = ImmutableMap.builder();
      for (SupportedRelType areaCode : values()) {
        builder.put(areaCode.clz, areaCode);
      }
      dict = builder.build();

      ImmutableMap.Builder<Class<? extends RelNode>, String> builder1
          = ImmutableMap.builder();
      for (SupportedRelType node : values()) {
        builder1.put(node.clz, node.name);
      }
      dictName = builder1.build();
    }

    SupportedRelType(Class<? extends RelNode> clz, ConvertFunction function, String name) {
      this.clz = clz;
      this.function = function;
      this.name = name;
    }

    /**
     * Interfaces are not consulted, only the superclass chain; null means no ancestor is
     * registered, and PotBuildRelVisitor turns that into an UnsupportedOperationException.
     */
    public static SupportedRelType get(Class<? extends RelNode> clz) {
      for (Class<?> c = clz; c != null; c = c.getSuperclass()) {
        SupportedRelType type = dict.get(c);
        if (type != null) {
          return type;
        }
      }
      return null;
    }

    /**
     * Same walk as get, but falls back to INTER so that any node still gets an id prefix.
     */
    private static String getRelNodeName(Class<? extends RelNode> clz) {
      for (Class<?> c = clz; c != null; c = c.getSuperclass()) {
        String retName = dictName.get(c);
        if (retName != null) {
          return retName;
        }
      }
      return "INTER";
    }

  }

  private PotConverter() {
  }

  /**
   * Converts post-order, so inputs already have ids, tasks and schemas when their parent's
   * converter runs. A node reached through several parents is converted once, on the first visit.
   */
  static class PotBuildRelVisitor extends RelVisitor {
    protected ConvertContext ctx;
    // use a set to avoid visiting a node twice
    protected Set<RelNode> visited = new HashSet<>();

    PotBuildRelVisitor(ConvertContext ctx) {
      this.ctx = ctx;
    }

    @Override
    public RelNode go(RelNode p) {
      // Records the tree root in the context; pushDownDppProducer uses it later to reach the
      // cluster.
      ctx.root = p;
      return super.go(p);
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      assert node != null : "Visiting null";
      assert RelTraitSetUtil.validRelTraitSet(node.getTraitSet());
      if (visited.contains(node)) {
        return;
      }

      // Runs before the children are visited, so prune info and removal marks are in place when
      // the project's input is converted.
      generateColumnPruneInfo(node, parent);

      super.visit(node, ordinal, parent);

      // A VirtualRoot only joins several outputs; its children are converted, the root itself is
      // not, and it is not added to visited.
      if (node instanceof VirtualRoot) {
        return;
      }

      SupportedRelType rel = SupportedRelType.get(node.getClass());
      if (rel == null) {
        throw new UnsupportedOperationException("Unsupported Operation:" + node);
      }

      rel.function.apply(node, ordinal, parent, ctx);
      visited.add(node);
    }

    /**
     * Records prune info only for a Project over a StreamlineRead, StreamlineWrite, Filter or
     * multi-join input, when the project uses fewer columns than its input has and that input has
     * exactly one parent. For example, an input of 5 fields referenced as $3 and $0 is pruned to
     * [3, 0]. A pure renaming project is also marked as removed.
     */
    private void generateColumnPruneInfo(RelNode node, RelNode parent) {
      if (node instanceof Project) {
        Project project = (Project) node;
        if (parent instanceof OdpsPhysicalMergeJoin
            && ((OdpsPhysicalMergeJoin) parent).getProbeCandidate() >= 0)
        {
          // Skip the project before merge join probe, like
          // Join1 -> Project -> Join2 ==> Join -> Join2
          return;
        }

        if (!(project.getInput() instanceof OdpsPhysicalStreamlineRead)
            && !(project.getInput() instanceof OdpsPhysicalStreamlineWrite)
            && !(project.getInput() instanceof Filter)
            && !(project.getInput() instanceof OdpsMultiJoin)
        ) {
          return;
        }

        // skip project that connect to ConditionalMapJoin
        if (project.getInput() instanceof OdpsPhysicalConditionalMapJoin) {
          return;
        }

        ImmutableList<Integer> projectRefs = getProjectRefs(project);
        if (project.getInput().getRowType().getFieldCount() > projectRefs.size()
            && ctx.getNode2ParentMapping() != null
        ) {
          List<RelNode> parents = ctx.getNode2ParentMapping().getParents(project.getInput());
          if (parents != null && parents.size() == 1) {
            if (isNaiveProject(project)) {
              // a project which just does alias rename is removed when building the Pot.
              ctx.addMarkRemoveRelNode(project);
            }
            ctx.addColumnPruneInfo(((Project)node).getInput(), projectRefs);
          }
        }
      }
    }

    // a project is naive if it just rename aliases of inputs.
    public boolean isNaiveProject(Project node) {
      // Reordering is allowed as long as each output keeps its input's name: projecting b and a
      // out of (a, b) as b and a is naive, while a cast or a renamed field is not.
      for (int i = 0; i < node.getProjects().size(); i++) {
        RexNode rexNode = node.getProjects().get(i);
        if (!(rexNode instanceof RexInputRef)) {
          return false;
        }

        RexInputRef inputRef = (RexInputRef) rexNode;
        String inputFieldName = node.getInput().getRowType().getFieldNames().get(inputRef.getIndex());
        String projectFieldName = node.getRowType().getFieldNames().get(i);
        if (!projectFieldName.equals(inputFieldName)) {
          return false;
        }
      }

      return true;
    }

    /**
     * Distinct input indexes in order of first use across all expressions: [$2 + $0, $2] gives [2,
     * 0].
     */
    public ImmutableList<Integer> getProjectRefs(Project project) {
      ImmutableList.Builder<Integer> inputRefs = ImmutableList.builder();

      Set<Integer> inputRefSet = Sets.newHashSet();
      for (RexNode rexNode : project.getProjects()) {
        for (Integer inputRef : RelOptUtil.InputFinder.bits(rexNode)) {
          if (inputRefSet.contains(inputRef)) {
            continue;
          }
          inputRefSet.add(inputRef);
          inputRefs.add(inputRef);
        }
      }
      return inputRefs.build();
    }
  }

  /**
   * Follows only the first-input chain below the root and reports whether it reaches a local table
   * scan; a VirtualRoot root counts as not local.
   */
  private static boolean isLocalMode(RelNode root) {
    if (root instanceof VirtualRoot) {
      return false;
    }
    do {
      root = root.getInput(0);
      if (root instanceof OdpsPhysicalLocalTableScan) {
        return true;
      }
    } while (root.getInputs() != null && root.getInputs().size() > 0);
    return false;
  }

  /**
   * Applies the plan rewrites in a fixed order; several steps are gated by config flags, and some
   * steps record what they did back into the config so that it is later exported as environment
   * entries.
   */
  public static RelNode transform(RelNode plan) {
    assert plan != null;
    if (LOG.isDebugEnabled()) {
      LOG.debug("plan: " + OdpsRelOptUtils.printRelTree(plan));
    }

    OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(plan.getCluster());
    OptimizerConfig config = odpsRelContext.getConfig();

    if (config.enableSpool()) {
      SpoolRemoveReplacer replacer = new SpoolRemoveReplacer();
      plan = replacer.go(plan);
    }

    if (config.enableDictionaryEncoding()) {
      // Counters gathered during optimization are published only when positive, so a zero count
      // leaves the setting untouched.
      if (odpsRelContext.getEncodingCollapseCount() > 0) {
        config.set("odps.sql.optimizer.encoding.collapse.count",
          String.valueOf(odpsRelContext.getEncodingCollapseCount()));
      }

      if (odpsRelContext.getEncodingPredicateTransitiveCount() > 0) {
        config.set("odps.sql.optimizer.encoding.predicate.transitive.count",
          String.valueOf(odpsRelContext.getEncodingPredicateTransitiveCount()));
      }
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("After SpoolRemoveReplacer: " + OdpsRelOptUtils.printRelTree(plan));
    }

    //关联对应的dynamic producer with consumer
    plan = DynamicFilterTransformer.go(plan);
    if (LOG.isDebugEnabled()) {
      LOG.debug("After DynamicFilterTransformer: " + DotPrinter.getDot(plan));
    }

    // Disabled rewriters are passed as null to Rewriters.of together with the enabled ones.
    Rewriter nonProjectAggregateRewriter = config.enableNewGenJobConf()
      ? null
      : Rewriters.of(RewriteDispatchers.NONPROJECT_AGGREGATE);
    Rewriter dynamicPartitionSplitFirstNthValueRewriter = config.getDynamicPartitionIsFirstNthValueSplitEnbale() ?
    Rewriters.of(new RewriteDispatchers().getDynamicPartitionSplitFirstNthValueDispacher()) : null;

    Rewriter rewriter = Rewriters.of(nonProjectAggregateRewriter,
      Rewriters.of(RewriteDispatchers.NONPROJECT_UNIONROOT),
      Rewriters.of(RewriteDispatchers.TREE_AGGREGATION),
      dynamicPartitionSplitFirstNthValueRewriter,
      Rewriters.of(RewriteDispatchers.DYNAMIC_PARTITION_SCHEMA),
      Rewriters.of(RewriteDispatchers.TABLESINK_ZORDER_BY),
      Rewriters.of(RewriteDispatchers.MARK_AGGREGATE));

    RelNode root = rewriter.rewrite(plan);

    if (LOG.isDebugEnabled()) {
      LOG.debug("After rewriters: " + OdpsRelOptUtils.printRelTree(root));
    }
    LOG.info("Rewriters finished.");

    String subtreeMerge = config.get("odps.optimizer.cbo.subtree.merge");
    // Subtree merge is skipped in local mode or when the setting is false in any case; any other
    // value, including unset, enables it.
    if (isLocalMode(root)) {
      LOG.info("Disable subtree merge due to local mode");
    } else if ("false".equalsIgnoreCase(subtreeMerge)) {
      LOG.info("Disable subtree merge");
    } else {
      root = SubtreeMergeTransformer.go(root, config);
      LOG.info("Subtree merge finished.");
    }

    if (config.enableAdaptiveDataDistribution()) {
      root = Rewriters.of(RewriteDispatchers.tableSinkAdaptiveShuffleDispatcher())
          .rewrite(root);
    }

    root = DynamicFilterPushDownTransformer.go(root);

    // Only a detected shuffle removal sets the applied flag; the count is added only when its own
    // counter flag is on.
    if(ShuffleRemoveDetector.isShuffleRemoved(root)) {
      config.set("odps.optimizer.shuffle.remove.applied", true);
      if(config.enableShuffleRemoveCounter()) {
        config.set("odps.optimizer.shuffle.remove.count",
            String.valueOf(ShuffleRemoveDetector.shuffleRemoveCount(root)));
      }
    }

    String enableFreeride = config.get("odps.optimizer.stat.collect.auto");
    // Only the exact value true, in any case, enables the freeride planner.
    if ("true".equalsIgnoreCase(enableFreeride)) {
      LOG.info("Freeride enabled.");
      FreeridePlanner freeridePlanner = new FreeridePlanner(root.getCluster());
      root = freeridePlanner.plan(root);
    }

    if (config.enableLimitTableScanPushDown()) {
      root = new LimitTableScanPushDownRewriter().go(root);
    }

    if (config.enableSession2() && config.sessionSupportUdf()
        && config.sessionSupportUdfInMap()) {
      root = PairWiseShuffleForUdfInserter.transform(root);
    }

    RuntimeTaskRewriter runtimeTaskRewriter = new RuntimeTaskRewriter(config);
    root = runtimeTaskRewriter.go(root);

    root = AdaptiveOptimizer.rewrite(root);
    if (config.getEnforceClustering()) {
      root = MetaCollectorTransformer.go(root);
    }
    OdpsRelOptUtils.checkMultiAdhocSinkForSession2(root);
    return root;
  }

  /**
   * 完成Pot前part，并清洗部分行为，例如TreeAggregate的Pipe
   */
  public static ConvertContext potPreBuild(RelNode root) {
    // Builds the parent mapping over the whole tree before the walk, because column pruning and
    // the pruning legality checks need every node's parents.
    OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(root.getCluster());
    OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();
    relNode2ParentMapping.go(root);

    ConvertContext ctx
        = new ConvertContext(root.getCluster().getMetadataQuery(), odpsRelContext, relNode2ParentMapping);
    RelVisitor visitor = new PotBuildRelVisitor(ctx);
    visitor.go(root);

    // The VPC settings are copied into the config after the walk, so they are exported with the
    // rest of the config when buildPot runs.
    for (Map.Entry<String, String> kv : ctx.getOdpsRelContext().getQueryContext().getVpcConfig().entrySet()) {
      LOG.info("potPreBuild append vpc config to rel context config: " + kv.getKey() + " " + kv.getValue());      
      odpsRelContext.getConfig().set(kv.getKey(), kv.getValue());
    }

    // Runs after every operator and pipe exists, since it amends pipes between tasks that were
    // already built.
    TreeAggregateBuilder.tryAmendRecursiveSufflePipes(ctx);

    // Data version problems noted during conversion are raised here, after the walk, rather than
    // at the point they were found.
    odpsRelContext.getDataVersionExceptionManager().doThrow();
    // Every task must have had at least one rel node recorded, because handlers read task nodes
    // through this map.
    assert ctx.getTask2RelNode().keySet().size() == ctx.getAllTasks().size();
    return ctx;
  }

  /**
   * Builds the convert context and applies the task handlers to it.
   */
  public static ConvertContext getConvertContext(RelNode root) {
    // The handlers run in the order listed, each on the same context, so a handler sees the
    // changes of the ones before it.
    ConvertContext ctx = potPreBuild(root);

    MultiHandler
      .of(TaskIdHandler.INSTANCE,
          UserSettingHandler.INSTANCE,
          TaskSignatureHandler.INSTANCE,
          new HBOHandler(),
          MapParallelismHandler.INSTANCE,
          DynamicParallelismHandler.INSTANCE,
          AutoMapJoinHandler.INSTANCE,
          EnforcedParallelismHandler.INSTANCE,
          MapParallelismCollapseHandler.INSTANCE,
          CpuHandler.INSTANCE,
          MemoryHandler.INSTANCE,
          AdaptiveSkewExecHandler.INSTANCE,
          SessionUdfHandler.INSTANCE)
      .execute(ctx);
    return ctx;
  }

  /**
   * Called once per node by PotBuildRelVisitor after the node's inputs were converted; the enum
   * stores instances without type arguments, so the node arrives unchecked.
   */
  interface ConvertFunction<T extends RelNode> {
    void apply(T node, int ordinal, RelNode parent, ConvertContext ctx);
  }
}
