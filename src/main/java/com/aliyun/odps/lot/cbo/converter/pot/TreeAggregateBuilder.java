/*
 * Adds a tree-aggregation layer to a converted POT plan when a final-stage aggregate is fed by a
 * shuffle. tryBuildTreeAggregatePlan checks the aggregate calls, the input shuffle distributions
 * and the configured parallelism. For each qualifying shuffle it builds an extra partial-aggregate
 * read/write pair, converts it with doBuild, and tags the original pipe with a TREE_AGG aggregate
 * mode that names the new task. tryAmendRecursiveSufflePipes acts on those modes across all pipes
 * in ctx, grouping them by source and destination task. For each destination with a tree-aggregate
 * pipe, it either drops those tasks and modes or adds pass-through recursive shuffles on its other
 * pipes and passes the extra tasks to ctx.mergeTasks.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.ShuffleMode;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreeAggregateBuilder {
  private static final Log LOG = LogFactory.getLog(TreeAggregateBuilder.class);
  private AbstractAggregate aggregate;
  private PotConverter.ConvertContext ctx;
  private OdpsRelMetadataQuery mq;
  /**
   * Minimum split count of the upper shuffle for the auto mode of checkParallism, read from
   * UPPER_LAYER_DOP_MIN with a default of 3000; doBuild reads the same key again for the hint it
   * writes.
   */
  private final Integer upperLevelDopThreshod;
  /**
   * Raw value of the tree-aggregate switch; only "true" and "auto" enable the rewrite in
   * checkParallism, and null or any other value disables it.
   */
  private String treeAggConfig;

  public TreeAggregateBuilder(AbstractAggregate aggregate, PotConverter.ConvertContext ctx) {
    this.aggregate = aggregate;
    this.ctx = ctx;

    this.mq = (OdpsRelMetadataQuery) aggregate.getCluster().getMetadataQuery();
    this.upperLevelDopThreshod = OdpsRelContext.getInstance(aggregate.getCluster()).getConfig().getInteger("UPPER_LAYER_DOP_MIN", 3000);

    OptimizerConfig config = OdpsRelContext.getInstance(aggregate.getCluster()).getConfig();
    this.treeAggConfig = config.get("odps.optimizer.cbo.rule.enable.tree.agg");
  }

  /**
   * Linear scan over every task in ctx comparing ids; returns null when no task matches, so the
   * caller must check.
   */
  private static Pot.Task.Builder findTaskById(PotConverter.ConvertContext ctx, String id) {
    for (Pot.Task.Builder task : ctx.getAllTasks()) {
      if (task.getId().equals(id)) {
        return task;
      }
    }
    return null;
  }

  /**
   * A destination task that receives one TREE_AGG pipe must have every other pipe into it go
   * through a recursive shuffle too, or else all its tree-aggregate tasks are dropped. Only
   * (source task, destination task) pairs whose destination has at least one aggregate mode are
   * processed.
   */
  static void tryAmendRecursiveSufflePipes(PotConverter.ConvertContext ctx) {
    // Inverse of node2OpOriginId so pipe operator ids can be resolved back to RelNodes; if two
    // nodes share an origin id, the one iterated last wins.
    Map<String, RelNode> opId2RelNode = new HashMap<>();
    for (Iterator<Map.Entry<RelNode, String>> it =
         ctx.node2OpIdMapping.node2OpOriginId.entrySet().iterator(); it.hasNext();) {
      Map.Entry<RelNode, String> it2 = it.next();
      opId2RelNode.put(it2.getValue(), it2.getKey());
    }
    PlanRecursiveDetail detail = new PlanRecursiveDetail(opId2RelNode);

    for (Pot.TaskTree.Pipes.Builder pipe : ctx.getPipes()) {
      detail.add(pipe);
    }
    // done must follow all add calls, because it prunes pairs using the set of destination tasks
    // that add fills.
    detail.done();
    for (Map.Entry<Pair<String, String>, List<Pot.TaskTree.Pipes.Builder>> current : detail.taskPair2Pipes.entrySet()) {
      Pair<String, String> pair = current.getKey();
      List<Pot.TaskTree.Pipes.Builder> pipes = current.getValue();
      // One unsupported pipe into the destination cancels tree aggregation for every pair into it.
      // The task named by each pipe's first aggregate mode (the recursive task id written by
      // doBuild) is removed along with its RelNode links, and the modes are cleared.
      if (detail.shouldRemoveRecursiveShuffleOnDestTask(pair.right)) {
        for (Pot.TaskTree.Pipes.Builder pipe : pipes) {
          if (pipe.getAggregateModeCount() > 0) {
            String id = pipe.getAggregateMode(0).getId();
            Pot.Task.Builder task = findTaskById(ctx, id);
            if(task != null) {
              ctx.getAllTasks().remove(task);
              // should remove the connection also
              ctx.getTask2RelNode().removeAll(task);
            }
            pipe.clearAggregateMode();
          }
        }
        continue;
      }
      // This pair already carries tree-aggregate pipes. Their SR hints name the tasks collected
      // into task2Merge, and each remaining pipe of the pair gets a pass-through recursive shuffle
      // whose task is merged in as well.
      if (detail.taskPairWithRecursiveEdge.contains(pair)) {
        Iterator<Pot.TaskTree.Pipes.Builder> pipesIt = pipes.iterator();
        String resursiveTaskSr = null;
        Collection<Pot.Task.Builder> task2Merge = null;
        while (pipesIt.hasNext()) {
          Pot.TaskTree.Pipes.Builder pipe = pipesIt.next();
          if (pipe.getAggregateModeCount() > 0) {

            for (KeyValuePropertyProtos.KeyValueProperty hint : pipe.getAggregateMode(0).getHintsList()) {
              if (hint.getKey().equals("SR")) {
                resursiveTaskSr = hint.getValue();
                if (task2Merge == null) {
                  task2Merge = ctx.getTask(resursiveTaskSr);
                } else {
                  task2Merge = ctx.mergeTasks(task2Merge, ctx.getTask(resursiveTaskSr));
                }
              }
            }
            // Removes the pipe only from the grouped list held by detail, not from ctx, so the
            // loop below sees just the pipes without an aggregate mode.
            pipesIt.remove();
          }
        }
        // Holds because a pair enters taskPairWithRecursiveEdge only when one of its pipes has an
        // aggregate mode, and doBuild writes an SR hint into every mode it creates.
        assert resursiveTaskSr != null;

        for (Pot.TaskTree.Pipes.Builder pipe : pipes) {
          RecursiveShuffleTask dummyTask = generateDummyTask(pipe, opId2RelNode);
          doBuild(dummyTask, ctx, true);
          task2Merge = ctx.mergeTasks(task2Merge, ctx.getTask(ctx.getNode2OpIdMapping().getOpOriginId(dummyTask.streamlineRead)));
        }
      } else {
        Collection<Pot.Task.Builder> task2Merge = null;
        for (Pot.TaskTree.Pipes.Builder pipe : pipes) {
          RecursiveShuffleTask dummyTask = generateDummyTask(pipe, opId2RelNode);
          doBuild(dummyTask, ctx, true);
          if (task2Merge == null) {
            task2Merge = ctx.getTask(ctx.getNode2OpIdMapping().getOpOriginId(dummyTask.streamlineRead));
          } else {
            task2Merge = ctx.mergeTasks(task2Merge, ctx.getTask(ctx.getNode2OpIdMapping().getOpOriginId(dummyTask.streamlineRead)));
          }
        }
      }
    }
  }

  private static RecursiveShuffleTask generateDummyTask(Pot.TaskTree.Pipes.Builder pipe,
                                                        Map<String, RelNode> opId2RelNode) {
    // The casts require the pipe's destination operator to resolve to a streamline read and its
    // source to a streamline write.
    OdpsPhysicalStreamlineRead originalStreamlineRead = (OdpsPhysicalStreamlineRead) opId2RelNode.get(pipe.getDestination().getOperatorId());
    OdpsPhysicalStreamlineWrite originalStreamlineWrite = (OdpsPhysicalStreamlineWrite)opId2RelNode.get(pipe.getSource().getOperatorId());
    return generateDummyTask(originalStreamlineRead, originalStreamlineWrite);
  }

  /**
   * Built in one pass over all pipes: the grouping per (source task, destination task), the pairs
   * and destination tasks that carry an aggregate mode, and the destination tasks with an input
   * that is not a hash- or singleton-distributed streamline write.
   */
  static class PlanRecursiveDetail {
    private final Map<String, RelNode> opId2Node;
    Set<String> destTaskWithRecursiveEdge = new HashSet<>();
    Set<String> destTaskWithUnsupportedShuffle = new HashSet<>();
    Set<Pair<String, String>> taskPairWithRecursiveEdge = new HashSet<>();
    Map<Pair<String, String>, List<Pot.TaskTree.Pipes.Builder>> taskPair2Pipes = new HashMap<>();

    public PlanRecursiveDetail(Map<String, RelNode> opId2Node) {
      this.opId2Node = opId2Node;
    }

    public void add(Pot.TaskTree.Pipes.Builder pipe) {
      Pair<String, String> key = Pair.of(pipe.getSource().getTaskId(), pipe.getDestination().getTaskId());
      taskPair2Pipes.computeIfAbsent(key, k-> new ArrayList<>());
      taskPair2Pipes.get(key).add(pipe);

      // Any aggregate mode marks both the pair and its destination task; later code reads only the
      // first mode of a pipe.
      if (pipe.getAggregateModeCount() > 0) {
        taskPairWithRecursiveEdge.add(key);
        destTaskWithRecursiveEdge.add(key.right);
      }

     // A source operator that is not a streamline write, including one absent from opId2Node (null
     // fails instanceof), marks the whole destination task as unsupported.
     RelNode sourceRelNode = opId2Node.get(pipe.getSource().getOperatorId());
      if (!(sourceRelNode instanceof OdpsPhysicalStreamlineWrite)) {
        destTaskWithUnsupportedShuffle.add(key.right);
      } else {
        OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite)sourceRelNode;
        if (!allowedDistribution(sw.getDistribution())) {
          destTaskWithUnsupportedShuffle.add(key.right);
        }
      }
    }

    public void done() {
      // Example: pipes A→C with TREE_AGG, B→C plain and D→E plain keep pairs (A,C) and (B,C) and
      // drop (D,E), since only C has a recursive edge.
      taskPair2Pipes.keySet().removeIf(k -> !destTaskWithRecursiveEdge.contains(k.right));
    }

    public boolean shouldRemoveRecursiveShuffleOnDestTask(String taskName) {
      return destTaskWithUnsupportedShuffle.contains(taskName);
    }
  }

  /**
   * With "auto" and a threshold of 3000, a split count of 2500 gives false and 3000 gives true; a
   * null split count also gives false.
   */
  private boolean checkParallism(RelNode streamlineWrite) {
    if (Objects.equals("true", treeAggConfig)) {
      return true;
    } else if (Objects.equals("auto", treeAggConfig)){
      Integer parallelism = mq.splitCount(streamlineWrite);
      LOG.info("Paralleism of upper level is " + parallelism);
      return parallelism != null && parallelism >= upperLevelDopThreshod;
    } else {
      return false;
    }
  }

  /**
   * Every call must be non-distinct and in its Final stage. An aggregate with no calls passes only
   * when its distinct stage is Final. For example, a single Final-stage SUM passes, while any
   * distinct call or any non-final call fails.
   */
  private boolean canApplyTreeAggregate(AbstractAggregate node) {
    if (node.getAggCallList().isEmpty() && node.getDistinctStage() != OdpsAggregateCall.Stage.Final) {
      return false;
    }

    for (AggregateCall aggregateCall : node.getAggCallList()) {
      OdpsAggregateCall a = (OdpsAggregateCall) aggregateCall;
      if (a.isDistinct() || (a.getStage() != OdpsAggregateCall.Stage.Final)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Breadth-first walk down from the aggregate that stops at streamline reads and collects them.
   * If any read's input write has a distribution other than hash or singleton, it returns an
   * immutable empty list so no shuffle is rewritten.
   */
  private List<OdpsPhysicalStreamlineRead> findInputStreamlineReads(RelNode aggregate) {
    Set<RelNode> visited = new HashSet<>();
    List<RelNode> visiting = new ArrayList<>(Arrays.asList(aggregate));
    List<OdpsPhysicalStreamlineRead> result = new ArrayList<>();
    while (!visiting.isEmpty()) {
      for (int i = 0, size = visiting.size(); i < size; i++) {
        RelNode relNode = visiting.get(i);
        visited.add(relNode);
        if (relNode instanceof OdpsPhysicalStreamlineRead) {
          OdpsPhysicalStreamlineRead streamlineRead = (OdpsPhysicalStreamlineRead) relNode;
          if (!allowedDistribution(((OdpsPhysicalStreamlineWrite) streamlineRead.getInput()).getDistribution())) {
            return Collections.EMPTY_LIST;
          } else {
            result.add(streamlineRead);
          }
        } else {
          visiting.addAll(relNode.getInputs());
        }
      }
      // Drops every node handled in this round, including duplicates reached through several
      // parents, so the next round holds only the newly added inputs.
      visiting.removeAll(visited);
    }
    return result;
  }

  /**
   * Null, or any distribution type besides HASH_DISTRIBUTED and SINGLETON, rejects the shuffle.
   */
  private static boolean allowedDistribution(RelDistribution distribution) {
    if (distribution == null) {
      return false;
    }
    if (distribution.getType() != RelDistribution.Type.HASH_DISTRIBUTED &&
        distribution.getType() != RelDistribution.Type.SINGLETON) {
      return false;
    }
    return true;
  }

  public void tryBuildTreeAggregatePlan() {
    boolean canApply = canApplyTreeAggregate(aggregate);
    if (!canApply) {
      return;
    }

    List<OdpsPhysicalStreamlineRead> inputStreamlineReads = findInputStreamlineReads(aggregate);
    for (OdpsPhysicalStreamlineRead streamlineRead : inputStreamlineReads) {
      OdpsPhysicalStreamlineWrite streamlineWrite = (OdpsPhysicalStreamlineWrite)streamlineRead.getInput();
      // check if satisfy config
      if (!checkParallism(streamlineWrite)) {
        // Stops at the first shuffle that fails the parallelism check: shuffles earlier in the
        // list stay rewritten and later ones are not visited.
        return;
      }

      RecursiveShuffleTask treeAggregateTask = generateTreeAggregateTask(streamlineRead, streamlineWrite, aggregate);
      doBuild(treeAggregateTask, ctx, false);
    }
  }

  /**
   * Converts the new read/write pair into POT and wires it to the original shuffle. The visitor
   * starts at the new write and skips inputSrcOp, the original write that the new read consumes,
   * so only the added operators are converted. Every pipe into or out of the new task is dropped.
   * Each pipe from the original write to the original read gets a TREE_AGG mode holding the new
   * task id, the DOP threshold, and the new read and write ids.
   */
  public static void doBuild(RecursiveShuffleTask recursiveShuffleTask, PotConverter.ConvertContext ctx, boolean isAddedForDagConstaint) {
    OdpsPhysicalStreamlineWrite commonSW = recursiveShuffleTask.inputSrcOp;
    PotConverter.PotBuildRelVisitor visitor = new PotConverter.PotBuildRelVisitor(ctx) {
      @Override
      public void visit(RelNode n, int ordinal, RelNode parent) {
        if (!commonSW.equals(n)) {
          super.visit(n, ordinal, parent);
        }
      }
    };
    String commonSrId = ctx.node2OpIdMapping.getOpOriginId(commonSW);
    visitor.go(recursiveShuffleTask.streamlineWrite);

    String treeAggPipeDest = ctx.node2OpIdMapping.getOpOriginId(recursiveShuffleTask.outputDestOp);
    // The id of the task holding the new write becomes the aggregate mode id, which findTaskById
    // looks up if the mode is later cancelled.
    String recursiveTaskId = ctx.getSingleTask(recursiveShuffleTask.streamlineWrite).getId();

    Iterator<Pot.TaskTree.Pipes.Builder> iterator = ctx.getPipes().iterator();
    while (iterator.hasNext()) {
      Pot.TaskTree.Pipes.Builder pipe = iterator.next();
      // Pipes the visitor created to or from the recursive task are removed; the link to that task
      // survives only through the aggregate mode's id and hints.
      if (pipe.getSource().getTaskId().equals(recursiveTaskId) ||
          pipe.getDestination().getTaskId().equals(recursiveTaskId)) {
        iterator.remove();
        continue;
      }

      if (pipe.getSource().getOperatorId().equals(commonSrId) &&
        pipe.getDestination().getOperatorId().equals(treeAggPipeDest)) {
        Pot.AggregateMode.Builder aggregateMode = Pot.AggregateMode.newBuilder()
          .setId(recursiveTaskId)
          .setType(Pot.AggregateMode.AggregateModeType.TREE_AGG)
          .addHints(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey("UPPER_LAYER_DOP_MIN")
            .setValue(String.valueOf(OdpsRelContext.getInstance(recursiveShuffleTask.inputSrcOp.getCluster()).getConfig().getInteger("UPPER_LAYER_DOP_MIN", 3000)))
            .build())
          .addHints(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey("SR")
            .setValue(ctx.getNode2OpIdMapping().getOpOriginId(recursiveShuffleTask.streamlineRead))
            .build())
          .addHints(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey("SW")
            .setValue(ctx.getNode2OpIdMapping().getOpOriginId(recursiveShuffleTask.streamlineWrite))
            .build());
        if (isAddedForDagConstaint) {
          aggregateMode.addHints(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey("RECURSSIVE_SHUFFLE_IS_ADDED_FOR_DAG2_CONSTAINT")
            .setValue("true"));
        }
        pipe.addAggregateMode(aggregateMode);
      }
    }
  }

  /**
   * Pass-through variant of generateTreeAggregateTask. A new PARTIAL-mode read on the original
   * write, with the original read's distribution, collation and limit, feeds a copy of the
   * original write directly, with no aggregate between them.
   */
  public static RecursiveShuffleTask generateDummyTask(OdpsPhysicalStreamlineRead originalStreamlineReader, OdpsPhysicalStreamlineWrite originalStreamlineWriter) {
    OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) OdpsPhysicalStreamlineRead.create(originalStreamlineWriter, originalStreamlineReader.getRelDistribution(), originalStreamlineReader.getRelCollation(), originalStreamlineReader.getLimit(), ShuffleMode.PARTIAL);
    return new RecursiveShuffleTask(
            sr,
            (OdpsPhysicalStreamlineWrite) originalStreamlineWriter.copy(originalStreamlineWriter.getTraitSet(), sr),
            originalStreamlineReader,
            originalStreamlineWriter);
  }

  /**
   * The aggregate is split and its partial input is re-rooted on a new PARTIAL-mode read over the
   * original write. originalAgg.impl wraps that partial aggregate, and the new write copies the
   * original write's traits over the result.
   */
  private static RecursiveShuffleTask generateTreeAggregateTask(OdpsPhysicalStreamlineRead originalStreamlineReader, OdpsPhysicalStreamlineWrite originalStreamlineWriter, AbstractAggregate originalAgg) {
    OdpsRexBuilder rexBuilder = (OdpsRexBuilder) originalAgg.getCluster().getRexBuilder();

    OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) OdpsPhysicalStreamlineRead.create(originalStreamlineWriter, originalStreamlineReader.getRelDistribution(), originalStreamlineReader.getRelCollation(), originalStreamlineReader.getLimit(), ShuffleMode.PARTIAL);

    AbstractAggregate split = originalAgg.split();
    AbstractAggregate partial = (AbstractAggregate)split.getInput();
    AbstractAggregate treeAgg = originalAgg.impl(partial.copy(sr));

    return new RecursiveShuffleTask(
      sr,
      (OdpsPhysicalStreamlineWrite) originalStreamlineWriter.copy(originalStreamlineWriter.getTraitSet(), treeAgg),
      originalStreamlineReader,
      originalStreamlineWriter);
  }

  /**
   * The four operators of one recursive shuffle. streamlineRead and streamlineWrite are the newly
   * built pair, outputDestOp is the original read consuming the shuffle, and inputSrcOp is the
   * original write producing it.
   */
  static class RecursiveShuffleTask {
    OdpsPhysicalStreamlineRead streamlineRead;
    OdpsPhysicalStreamlineWrite streamlineWrite;
    OdpsPhysicalStreamlineRead outputDestOp;
    OdpsPhysicalStreamlineWrite inputSrcOp;

    public RecursiveShuffleTask(OdpsPhysicalStreamlineRead streamlineRead, OdpsPhysicalStreamlineWrite streamlineWrite, OdpsPhysicalStreamlineRead outputDestOp, OdpsPhysicalStreamlineWrite inputSourceOp) {
      this.streamlineRead = streamlineRead;
      this.streamlineWrite = streamlineWrite;
      inputSrcOp = inputSourceOp;
      this.outputDestOp = outputDestOp;
    }
  }
}
