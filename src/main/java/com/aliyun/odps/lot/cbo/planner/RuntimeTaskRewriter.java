/*
 * Partitions a physical plan into runtime tasks with a depth-first walk from the root. Each
 * streamline write opens a new upstream task, linked to its parent's task by a recorded pipe;
 * every other operator joins the task on top of a stack. When the walk reaches a node a second
 * time, it tries to merge the current task into the task of an existing copy of that node, which
 * requires the merged task graph to stay acyclic and the degrees of parallelism to agree;
 * otherwise it clones the subtree. The resulting op2Task map, task set and pipes multimap are then
 * read and updated by the passes in go(), several of them switched by configuration: merging
 * same-target sinks per task, dropping dynamic-filter producers that would close a cycle,
 * splitting shared non-broadcast writes, isolating broadcast writes from shuffle pipes, reusing
 * shuffles, inserting buffer operators, validating, and adding projects above shared nodes. All of
 * this state lives in instance fields that are never cleared.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.AbstractOptimizer;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalBufferOperator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalIdentifier;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalVirtualNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.UserDefinedMultiJoin;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.utils.DAGValidator;
import com.aliyun.odps.lot.cbo.utils.DotPrinter;
import com.aliyun.odps.lot.cbo.utils.OperatorCycleBreaker;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import com.aliyun.odps.lot.cbo.calcite.MultiDirectedGraph;
import org.apache.calcite.util.mapping.Mappings;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * div a plan into general Tasks
 * Should be a post visitor
 */
public class RuntimeTaskRewriter extends InputReplacerVisitor {
  private static final Log LOG = LogFactory.getLog(RuntimeTaskRewriter.class);

  // The negative number means parallelism is undetermined
  private static int UNDETERMINED_PARALLELISM = -1;

  /**
   * used for find multi-parent nodes
   */
  private Set<RelNode> visitedSet = Sets.newLinkedHashSet();
  /**
   * copy for multi-parent nodes
   */
  private Map<RelNode, List<RelNode>> copyMapping = Maps.newLinkedHashMap();
  /**
   * union set
   */
  private Map<RelNode, Task> op2Task = Maps.newLinkedHashMap();
  /**
   * The top is the task that visit currently adds operators to. It is pushed for each streamline
   * write and for each child of a VirtualRoot, and popped after a write's inputs are walked.
   * mergeTask replaces the top with the merge target.
   */
  private Stack<Task> taskStack = new Stack<>();

  /**
   * The live tasks. mergeTask removes an absorbed task from this set, and every pass after the
   * walk iterates it.
   */
  private Set<Task> allTask = Sets.newLinkedHashSet();

  /**
   * Key is (task holding the streamline write, task holding the write's consumer); the values are
   * the writes carrying data along that edge. mergeTask re-keys entries, and resolveMixedPipe
   * splits them.
   */
  private Multimap<Pair<Task, Task>, RelNode> pipes = HashMultimap.create();

  /**
   * Filled by isValidate when a non-local DPP producer would close a cycle through dynamic-filter
   * edges after a merge. go() then removes these producers from the root and strips their ids from
   * table-scan filters.
   */
  private Set<DynamicFilterProducer> cyclicDppProducer = Sets.newHashSet();

  /**
   * Upper bound on conditional map joins per task. Validation against it runs only when it is
   * positive.
   */
  private final int maxCmjInTask;

  public RuntimeTaskRewriter(OptimizerConfig config) {
    maxCmjInTask = getCmjMaxNum(config);
  }

  /**
   * Returns -1 when conditional map joins are disabled, 1 when they are enabled but not nested,
   * and the configured nesting depth otherwise.
   */
  private int getCmjMaxNum(OptimizerConfig config) {
    if (config.enableConditionalMapjoin()) {
      if (config.enableNestedConditionalMapjoin()) {
        return config.getNestedConditionalMapJoinDepth();
      } else {
        return 1;
      }
    } else {
      return -1;
    }
  }

  /**
   * A group of operators together with its upstream producers (preTasks) and downstream consumers
   * (postTasks), the dynamic-filter ids its scans consume, and the DPP producers it holds.
   * mergeTask folds one Task into another.
   */
  private static class Task {
    /**
     * Static, so the counter is shared by all Task instances in the JVM. Each new Task takes the
     * next value, starting at 1, and the ids keep growing across rewriter instances.
     */
    private static Long taskIdTick = 0L;
    private long id;

    public Task(){
      id = taskIdTick = taskIdTick + 1;
    }

    private Set<RelNode> ops = Sets.newLinkedHashSet();
    /**
     * postTasks are the tasks whose operators read this task's streamline writes; preTasks are the
     * tasks whose writes this task reads.
     */
    private Set<Task> postTasks = Sets.newLinkedHashSet();
    private Set<Task> preTasks = Sets.newLinkedHashSet();
    // declare data that the task need
    private Set<Integer> dfData = Sets.newLinkedHashSet();
    // declare data that the task provides
    private Set<DynamicFilterProducer> dppProducer = Sets.newLinkedHashSet();

    /**
     * Null until an operator with an explicit or implicit degree joins the task. After that, addOp
     * raises a settings change for any differing degree.
     */
    private Integer enforcedParallelism;

    public long getId() {
      return id;
    }
  }


  @Override
  public String getActionName() {
    return this.getClass().getSimpleName();
  }

  /**
   * 假设一个算子的输出被多复用（比如被两个算子作为输入使用），那么这两个算子要保证处于同一个Task里面
   * 如果不放在同一个Task，则多复用的算子需要拆成两个算子，每个Task里面一个（输入都是一样的）
   * @param node
   * @param ordinal of node in parent
   * @param parent
   */
  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {

    // A direct child of the virtual root starts its own task, so each root branch begins fresh.
    // When the root is not a VirtualRoot, go() pushes the first task instead.
    if (parent instanceof VirtualRoot) {
      // 初始化Task Stack
      newTask();
    }

    // This records the scan's consumed dynamic-filter ids on the current task. It runs before the
    // revisit check, so a scan reached again also adds its ids to the task it is reached from.
    // isValidate turns these ids into dependency edges.
    if (node instanceof OdpsPhysicalTableScan) {
      Task currentTask = getCurrentTask();
      List<DynamicFilterConsumer.DynamicFilterData> dfData =
          ((OdpsRelOptTable) ((OdpsPhysicalTableScan) node)
              .getTable()).getDynamicFilter();
      if (dfData != null && !dfData.isEmpty()) {
        dfData.forEach(d -> currentTask.dfData.add(d.getProducerId()));
      }
    } else if (node instanceof DynamicFilterProducer) {
      // Only DPP producers are tracked per task; other DynamicFilterProducer nodes leave the task
      // unchanged.
      Task currentTask = getCurrentTask();
      DynamicFilterProducer producer = (DynamicFilterProducer) node;
      if (producer.isDpp()) {
        currentTask.dppProducer.add(producer);
      }
    }

    // A node seen before must not end up spanning two tasks. The walk first tries to merge the
    // current task into the task of each existing copy, and clones the subtree if none works.
    // Broadcast streamline writes skip this branch and are walked again as if new, so each arrival
    // at one creates its own task and pipe.
    if (visitedSet.contains(node) &&
        !(node instanceof OdpsPhysicalStreamlineWrite &&
            ((OdpsPhysicalStreamlineWrite) node).getDistribution().getType() ==
                RelDistribution.Type.BROADCAST_DISTRIBUTED)) {
      for (RelNode candidate : getCopies(node)) {
        // For streamline writes, only copies on the same side of a conditional map join qualify. A
        // write under a CMJ merges only into the task of a CMJ that already reads a copy, with no
        // fallback to the copy's own task. A write not under a CMJ merges only with copies that no
        // CMJ reads.
        if (node instanceof OdpsPhysicalStreamlineWrite) {
          List<RelNode> cmjList = getCMJList(candidate);
          boolean candidateIsCmj = !cmjList.isEmpty();
          boolean currentIsCmj = parent instanceof OdpsPhysicalConditionalMapJoin;
          if (currentIsCmj && !candidateIsCmj || !currentIsCmj && candidateIsCmj) {
            continue;
          }

          if (currentIsCmj) {
            for (RelNode cmj : cmjList) {
              Task candidateTask = op2Task.get(cmj);
              if (tryMergeTask(candidateTask, parent, ordinal, node, candidate)) {
                return;
              }
            }
            continue;
          }
        }
        // On a successful merge the parent is pointed at the copy and the walk returns, since the
        // copy's subtree is already assigned to tasks.
        Task candidateTask = op2Task.get(candidate);
        if (tryMergeTask(candidateTask, parent, ordinal, node, candidate)) {
          return;
        }
      }

      // No copy's task could be merged, because of a cycle or a parallelism clash. The subtree is
      // cloned, the parent is pointed at the clone, and the clone is walked instead. Cloning keeps
      // the original inputs under any streamline write, so walking the clone reaches those inputs
      // again, and they are resolved the same way.
      Set<RelNode> clonedNodes = Sets.newHashSet();
      if (LOG.isDebugEnabled()) {
        LOG.debug("Clone Subtree: " + node + " with " + DotPrinter.getDot(node));
      }
      RelNode clonedNode = cloneNode(node, clonedNodes);
      replaceInput(parent, ordinal, node, clonedNode);
      visit(clonedNode, ordinal, parent);
      return;
    }

    // A streamline write opens a new upstream task. The write and everything under it go there,
    // the parent's task becomes its downstream, and the write is recorded as the pipe between
    // them.
    if (node instanceof OdpsPhysicalStreamlineWrite) {
      Task preTask = getCurrentTask();

      newTask();

      getCurrentTask().postTasks.add(preTask);
      preTask.preTasks.add(getCurrentTask());
      pipes.put(Pair.of(getCurrentTask(), preTask), node);
    } 


    // The node is registered with the task that is now current; for a streamline write that is the
    // new upstream task. addSwCMJ records a conditional map join reading a write, for later
    // candidate matching.
    if (!(node instanceof VirtualRoot)) {
      visitedSet.add(node);
      addOp(node);
      addSwCMJ(node, parent);
    }

    // Nodes with at most one input defer to the base visitor. For more inputs, visitedness is
    // decided for all of them before any is walked. Unseen inputs are walked first, so the
    // already-seen ones meet the merge check against a task graph that includes the fresh inputs'
    // operators and edges. An input first reached through a sibling in the meantime is still
    // walked in the first loop, and its own visit finds it in visitedSet.
    if (node.getInputs().size() < 2) {
      super.visit(node, ordinal, parent);
    } else {
      Set<Integer> visitedInputs = Sets.newHashSet();
      Set<Integer> unVisitedInputs = Sets.newHashSet();
      for (int i = 0; i < node.getInputs().size(); i++) {
        if (visitedSet.contains(node.getInput(i))) {
          visitedInputs.add(i);
        } else {
          unVisitedInputs.add(i);
        }
      }

      // visit unvisited input first
      for (Integer inputIndex : unVisitedInputs) {
        visit(node.getInput(inputIndex), inputIndex, node);
      }
      // clone visited input if need
      for (Integer inputIndex : visitedInputs) {
        visit(node.getInput(inputIndex), inputIndex, node);
      }
    }

    // op 本身的后置处理，包括生成下一个Task等
    if (node instanceof OdpsPhysicalStreamlineWrite) {
      // Popping returns the walk to the consumer's task, so the write's siblings are added
      // downstream rather than to the write's task.
      popTask();
    }
  }

  /**
   * If isValidate accepts, the current task is merged into the candidate's task, and the parent is
   * rewired to the existing copy so the duplicate node leaves the plan; the method then returns
   * true. On refusal no task changes, although isValidate may still have recorded cyclic DPP
   * producers.
   */
  private boolean tryMergeTask(Task candidateTask, RelNode parent, int ordinal, RelNode node, RelNode candidate) {
    // 验证合并以后Task之间是否会形成环
    if (isValidate(candidateTask, getCurrentTask())) {

      // 合并Task
      mergeTask(candidateTask, getCurrentTask());

      // 重置引用
      if (candidate != node) {
        replaceInput(parent, ordinal, node, candidate);
      }

      return true;
    }

    return false;
  }

  /**
   * Puts the node into the task and op2Task, then folds its degree of parallelism into the task,
   * using the explicit expected degree or else getImplicitParallelism. A second, different degree
   * in one task increments a conflict counter on the cluster context. The first conflict asks for
   * new settings at the main stage, the second and third ask for other settings at the initial
   * stage, and the fourth or later fails outright.
   */
  private void addOp (RelNode node, Task task) {
    task.ops.add(node);
    op2Task.put(node, task);

    Integer expectedParallelism = OdpsRelOptUtils.getExpectedParallelism(node);
    assert expectedParallelism == null || expectedParallelism > 0;
    if (expectedParallelism == null) {
      expectedParallelism = getImplicitParallelism(node);
    }

    if (expectedParallelism != null) {
      // TODO: be prepared to enforce this.
      if (task.enforcedParallelism != null && !task.enforcedParallelism
          .equals(expectedParallelism)) {
        OdpsRelContext context = OdpsRelContext.getInstance(node.getCluster());
        context.increaseDopConflictCount();

        String errorMessage = "There is parallelism conflict since subtree merge.";
        Map<String, String> settings = Maps.newHashMap();
        // The count comes from the cluster context rather than from this instance, so the case
        // depends on conflicts counted there before. Example: a task already at 1 (a singleton
        // read) receives a non-singleton scan at -1; if this is the context's second conflict,
        // case 2 disables adaptive spool.
        switch (context.getDopConflictCount()) {
          case 1 : {
            settings.put("odps.optimizer.singleton.threshold", "-1.0");
            settings.put(OptimizerConfig.ENABLE_LOOP_UNION_SPLIT, "true");
            throw new ModifySettingException(AbstractOptimizer.Stage.MAIN_PROCESS, settings,
                errorMessage);
          }
          case 2 : {
            settings.put("odps.optimizer.spool.enabled.adaptive", "false");
            throw new ModifySettingException(AbstractOptimizer.Stage.INITIAL, settings,
                errorMessage);
          }
          case 3 : {
            settings.put("odps.optimizer.cbo.subtree.merge", "false");
            throw new ModifySettingException(AbstractOptimizer.Stage.INITIAL, settings,
                errorMessage);
          }
          default:
            throw new RuntimeException("Optimize fail since there is DOP conflict.");
        }
      }
      task.enforcedParallelism = expectedParallelism;
    }
  }

  /**
   * A streamline read fed by a write that is singleton, or hash-distributed on an empty key list,
   * must run as one instance and yields 1. A singleton scan yields 1 and any other scan
   * UNDETERMINED_PARALLELISM. Every other node yields null, which places no constraint on the
   * task.
   */
  private Integer getImplicitParallelism(RelNode node) {
    if (node instanceof OdpsPhysicalStreamlineRead) {
      assert node.getInput(0) instanceof OdpsPhysicalStreamlineWrite;
      OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) node.getInput(0);
      if (sw.getDistribution() != null
          && ((sw.getDistribution().getType() == RelDistribution.Type.HASH_DISTRIBUTED
          && sw.getDistribution().getKeys().isEmpty())
          || sw.getDistribution().getType() == RelDistribution.Type.SINGLETON)) {
        return 1;
      }
    } else if (node instanceof OdpsPhysicalTableScan) {
      if (node.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType() ==
          RelDistribution.Type.SINGLETON) {
        return 1;
      } else {
        // TODO, grouped by table scan?
        return UNDETERMINED_PARALLELISM;
      }
    }

    return null;
  }

  private void addOp(RelNode node) {
    addOp(node, getCurrentTask());
  }

  private void popTask() {
    taskStack.pop();
  }

  /**
   * target task 和 source Task 合并
   * @param targetTask
   * @param sourceTask
   */
  private void mergeTask(Task targetTask, Task sourceTask) {
    // Merging a task into itself does nothing. Otherwise sourceTask is expected to be the stack
    // top, because the top is replaced by the target below.
    if (targetTask == sourceTask) {
      return;
    }

    // isValidate has already refused differing degrees. The target takes the source's degree when
    // the source has one.
    assert targetTask.enforcedParallelism == null || sourceTask.enforcedParallelism == null ||
        targetTask.enforcedParallelism.equals(sourceTask.enforcedParallelism);

    if (sourceTask.enforcedParallelism != null) {
      targetTask.enforcedParallelism = sourceTask.enforcedParallelism;
    }

    // Operators move to the target and op2Task is re-pointed, so later lookups of the source's
    // operators find the target. Neighbour sets and dynamic-filter data are unioned.
    targetTask.ops.addAll(sourceTask.ops);
    for (RelNode node : sourceTask.ops) {
      op2Task.put(node, targetTask);
    }
    targetTask.postTasks.addAll(sourceTask.postTasks);
    targetTask.preTasks.addAll(sourceTask.preTasks);
    targetTask.dfData.addAll(sourceTask.dfData);
    targetTask.dppProducer.addAll(sourceTask.dppProducer);

    // From here on the walk adds operators to the target instead of the absorbed source.
    taskStack.pop();
    taskStack.push(targetTask);

    // 去掉sourceTask，之前的引用是target
    allTask.remove(sourceTask);
    // Every remaining task's links to the source are redirected to the target, and the pipe
    // entries keyed by the old pair move to the new pair, so pipes stays keyed by live tasks.
    for (Task task : allTask) {
      if (task.preTasks != null && task.preTasks.remove(sourceTask)) {
        task.preTasks.add(targetTask);
        // change pipe
        Collection<RelNode> srs = pipes.removeAll(Pair.of(sourceTask, task));
        pipes.putAll(Pair.of(targetTask, task), srs);
      }

      if (task.postTasks != null && task.postTasks.remove(sourceTask)) {
        task.postTasks.add(targetTask);
        // change pipe
        Collection<RelNode> srs = pipes.removeAll(Pair.of(task, sourceTask));
        pipes.putAll(Pair.of(task, targetTask), srs);
      }
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("Merge Task(" + sourceTask.id + ") to Task(" + targetTask.id + ")");
    }
  }

  private Task getCurrentTask() {
    assert taskStack.size() > 0;
    return taskStack.peek();
  }

  private void newTask() {
    taskStack.push(new Task());
    allTask.add(taskStack.peek());
  }

  /**
   * 判断merge完了以后是否会成环
   * @param candidateTask 要合并的Task
   * @param nodeTask Node所在的Task，最后需要和candidateTask合并
   * @return
   */
  private boolean isValidate(Task candidateTask, Task nodeTask) {

    // TODO, need to verify, 合并是否不同人物的parallelism是否会有问题
    // To simply this, let's just make the constraint stricter.
    if (candidateTask.enforcedParallelism != null && nodeTask.enforcedParallelism != null
        && !candidateTask.enforcedParallelism.equals(nodeTask.enforcedParallelism)) {
      // Differing enforced degrees refuse the merge before any graph is built.
      return false;
    }

    // The merged task graph is simulated by renaming nodeTask's id to the candidate's id in every
    // pre and post edge, then checking it with DAGValidator. Example: edges 3→5 and 5→7 with
    // nodeTask 7 and candidate 3 become 3→5 and 5→3, which form a cycle.
    long candidateTaskId = candidateTask.getId();
    long nodeTaskId = nodeTask.getId();

    // 制作一个有向图，使用Node id切换
    Multimap <Long, Long> graph = HashMultimap.create();
    for (Task task : allTask) {
      if (task.preTasks != null) {
        for (Task preTask : task.preTasks) {
          graph.put(switchId(preTask.id, candidateTaskId, nodeTaskId), switchId(task.id, candidateTaskId, nodeTaskId));
        }
      }
      if (task.postTasks != null) {
        for (Task postTask : task.postTasks) {
          graph.put(switchId(task.id, candidateTaskId, nodeTaskId), switchId(postTask.id, candidateTaskId, nodeTaskId));
        }
      }
    }
    
    boolean valid = DAGValidator.validate(graph);
    
    // DPP edges are added next: the candidate, standing for the merged task, must precede every
    // task whose scans consume a filter from one of nodeTask's DPP producers.
    for (Task task : allTask) {
      if (nodeTask.dppProducer.stream().anyMatch(producer -> task.dfData.contains(producer.getDfId()))) {
        graph.put(candidateTaskId, task.getId());
      }
    }

    boolean validWithDpp = DAGValidator.validate(graph);

    // If every DPP producer in nodeTask is local (true also when there are none), a cycle through
    // DPP edges refuses the merge. Otherwise only the plain graph decides, and on a DPP cycle the
    // producers are recorded for removal in go().
    boolean allLocalProducer = nodeTask.dppProducer.stream().allMatch(
        producer -> producer.isLocal()
    );

    if (allLocalProducer) {
      return validWithDpp;
    }

    if (!validWithDpp) {
      cyclicDppProducer.addAll(nodeTask.dppProducer);
    }

    return valid;
  }

  private long switchId(long taskId, long candidateTaskId, long nodeTaskId) {
    return taskId == nodeTaskId ? candidateTaskId : taskId;
  }

  /**
   * Copies the node with its own trait set and recursively clones its inputs, except under a
   * streamline write, whose copy keeps the original inputs. Each clone is appended to the copy
   * list of the node it came from, making it a merge candidate when that node is reached again.
   */
  private RelNode cloneNode(RelNode node, Set<RelNode> clonedNodes) {
    List<RelNode> clonedInputs = Lists.newArrayList();
    if (node instanceof OdpsPhysicalStreamlineWrite) {
      clonedInputs = node.getInputs();
    } else {
      List<RelNode> inputs = node.getInputs();
      if (inputs != null && inputs.size() > 0) {
        clonedInputs = Lists.newArrayList();
        for (RelNode in : inputs) {
          clonedInputs.add(cloneNode(in, clonedNodes));
        }
      }
    }
    RelNode clonedNode = node.copy(node.getTraitSet(), clonedInputs);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Clone node " + clonedNode + " from node " + node);
    }
    clonedNodes.add(clonedNode);
    getCopies(node).add(clonedNode);
    return clonedNode;
  }

  /**
   * The copy list is created on demand and begins with the node itself, so the original is tried
   * before any clone.
   */
  private List<RelNode> getCopies(RelNode node) {
    List<RelNode> copies = copyMapping.get(node);
    if (copies == null) {
      copies = Lists.newArrayList(node);
      copyMapping.put(node, copies);
    }
    return copies;
  }

  /**
   * sw 第一次访问时放置为key时需要放入一个list，该list用来存储cmj
   */
  private Map<RelNode, List<RelNode>> sw2CmjMap = Maps.newLinkedHashMap();

  /**
   * An empty entry is created on first lookup. resolveAccessPointConflict skips any write that has
   * an entry, so every streamline write checked here as a merge candidate is also left out of that
   * pass.
   */
  private List<RelNode> getCMJList(RelNode node) {
    List<RelNode> cmjList = sw2CmjMap.get(node);
    if (cmjList == null) {
      cmjList = Lists.newArrayList();
      sw2CmjMap.put(node, cmjList);
    }
    return cmjList;
  }

  /**
   * Records each conditional map join that reads a streamline write directly; a write read by
   * several CMJs collects all of them.
   */
  private void addSwCMJ(RelNode current, RelNode parent) {
    if (current instanceof OdpsPhysicalStreamlineWrite
        && (parent instanceof OdpsPhysicalConditionalMapJoin)) {
      getCMJList(current).add(parent);
    }
  }

  /**
   * 混合传输的问题，包括一个task里面既有broadcast又有shuffle连接到别的task
   */
  private boolean resolveMixedPipe() {
    // The return value is true when any broadcast write was rerouted, which tells go() to rebuild
    // its parent mapping.
    boolean hasNewNode = false;
    Set<Pair<Task, Task>> edges = pipes.keySet();
    Multimap<Pair<Task, Task>, RelNode> newPipes = HashMultimap.create();
    Multimap<Pair<Task, Task>, RelNode> removePipes = HashMultimap.create();

    // Handles each task pair joined by both broadcast and non-broadcast writes. For each broadcast
    // write, the producer sends the write's input through a new singleton write/read pair into a
    // new task, which holds the broadcast write and feeds the consumer. Pairs with only one kind
    // of write are left alone.
    for (Pair<Task, Task> edge : edges) {
      Collection<RelNode> nodes = pipes.get(edge);
      // 检查每个
      List<OdpsPhysicalStreamlineWrite> broadcastNodes = Lists.newArrayList();
      boolean hasNotBroadcastShuffle = false;
      for (RelNode node : nodes) {
        assert node instanceof OdpsPhysicalStreamlineWrite;
        OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) node;
        if (sw.getDistribution().getType() ==
            RelDistribution.Type.BROADCAST_DISTRIBUTED) {
          broadcastNodes.add(sw);
        } else {
          hasNotBroadcastShuffle = true;
        }
      }
      // 如果不是broadcast以外还有其他分布的策略需要处理，并且处理完以后还有剩下broadcast
      if (hasNotBroadcastShuffle && !broadcastNodes.isEmpty()) {
      
        Task originPreTask = edge.left;
        Task originPostTask = edge.right;

        for (OdpsPhysicalStreamlineWrite broadcast : broadcastNodes) {
          RelNode originInput = broadcast.getInput();

          // 插入sw/sr
          RelNode slw = OdpsRelOptRule.streamlineWrite(
              originInput,
              OdpsRelDistributions.SINGLETON,
              OdpsRelCollations.EMPTY);
          // The singleton write stays in the producer task, next to the broadcast write's original
          // input.
          addOp(slw, originPreTask);
          RelNode slr = OdpsRelOptRule.streamlineRead(
              slw,
              OdpsRelDistributions.SINGLETON,
              OdpsRelCollations.EMPTY);

          // 生成新的task
          newTask();
          removeOp(broadcast);
          addOp(broadcast);
          addOp(slr);

          // Reset PostTask
          getCurrentTask().postTasks.add(originPostTask);
          originPostTask.preTasks.add(getCurrentTask());

          // Reset preTask. Since this is a newly created task, must has no preTask.
          getCurrentTask().preTasks.add(originPreTask);
          originPreTask.postTasks.add(getCurrentTask());

          // Reset pipe
          removePipes.put(edge, broadcast);
          if (removePipes.get(edge).size() == pipes.get(edge).size()) {
            originPreTask.postTasks.remove(originPostTask);
            originPostTask.preTasks.remove(originPreTask);
          }
          // New pipes and removals are queued and applied after the loop, because pipes' key set
          // is being iterated.
          newPipes.put(Pair.of(originPreTask, getCurrentTask()), slw);
          newPipes.put(Pair.of(getCurrentTask(), originPostTask), broadcast);
          popTask();

          // The broadcast write now reads through the singleton read, so its data passes through
          // the new task.
          broadcast.replaceInput(0, slr);
          hasNewNode = true;
        }

      }
    }
    // TODO: 一次重建？
    pipes.putAll(newPipes);
    for (Pair<Task, Task> removeEdge : removePipes.keySet()) {
      for (RelNode removeNode : removePipes.get(removeEdge)) {
        pipes.remove(removeEdge, removeNode);
      }
    }

    return hasNewNode;
  }

  /**
   * 1. 小表和大表JOIN的时候，小表可能发散（后面的Map Join+整个流水线要复用）
   * 2. SMB JOIN，两个表的Sort Key是一样的，在BE那边，他们的流水线是完全独立的，因此如果产生了SW复用，复用在同一个流水线，需要复制SW，避免访问接口冲突
   * 上述两个改变可以在SW静态结构上实现复用，也可以在SW动态实例上复用。前者mapjoin的bigTable分区是最细粒度，后者可以做更细粒度的复用。
   */
  private void resolveAccessPointConflict(OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping) {
    // For each non-CMJ streamline write with several readers, readers in the same task collapse
    // into one. The first read stays, and the parents of the others are rewired to it through
    // updateInput, which keeps the mapping in step. Example: reads r1 and r2 in task T and r3 in
    // task U; r2's parents now read r1, and r3 is untouched. The key set is copied because
    // updateInput changes the mapping.
    for (RelNode node : ImmutableSet.copyOf(relNode2ParentMapping.parentMap.keySet())) {
      // 找到SW上有多分复用的情况，检查SW的层级，如果复用在同一层级上，并且不是场景1的cmj
      // TODO: 这里写的太复杂了，还需要改
      if (node instanceof OdpsPhysicalStreamlineWrite && !sw2CmjMap.containsKey(node) && relNode2ParentMapping.getParents(node).size() > 1) {
        List<RelNode> parents = relNode2ParentMapping.getParents(node);
        Map<Task, List<RelNode>> task2NodeMap = Maps.newHashMap();
        for (RelNode parent : parents) {
          assert parent instanceof OdpsPhysicalStreamlineRead;
          List<RelNode> sameTaskNodes = task2NodeMap.computeIfAbsent(op2Task.get(parent),  k -> Lists.newArrayList());
          sameTaskNodes.add(parent);
        }

        for (Map.Entry<Task, List<RelNode>> entry : task2NodeMap.entrySet()) {
          List<RelNode> nodesToMerge = entry.getValue();
          if (nodesToMerge.size() > 1) {
            RelNode base = nodesToMerge.get(0);
            for (int i = 1; i < nodesToMerge.size(); i++) {
              RelNode sr = nodesToMerge.get(i);
              for (RelNode srParent : ImmutableSet.copyOf(relNode2ParentMapping.getParents(sr))) {
                updateInput(srParent, sr, base, relNode2ParentMapping);
              }
            }
          }
        }
      }
    }
  }

  /**
   * A task with a positive enforced degree may not hold a conditional map join. The first such
   * task throws TurnOffRuleException naming "cj". An undetermined degree of -1 does not count.
   */
  private void resolveCmjEnforceDopConflict() {
    for (Task task : allTask) {
      boolean hasEnforcedParallelism = task.enforcedParallelism != null &&
          task.enforcedParallelism > 0;

      if (hasEnforcedParallelism &&
          task.ops.stream().anyMatch(op -> op instanceof OdpsPhysicalConditionalMapJoin)) {
        throw new TurnOffRuleException(Sets.newHashSet("cj"),
            "There is conflict that a task has enforced parallelism and also has a CMJ");
      }
    }
  }

  /**
   * Replaces, by identity, every input slot of parent that holds the old node, then moves the
   * parent link in the mapping from the old node to the new one.
   */
  private void updateInput(RelNode parent, RelNode oldInput, RelNode newInput, OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping) {
    for (int i = 0; i < parent.getInputs().size(); i++) {
      if (parent.getInput(i) == oldInput) {
        parent.replaceInput(i, newInput);
      }
    }
    relNode2ParentMapping.removeParent(oldInput, parent);
    relNode2ParentMapping.addParent(newInput, parent);
  }

  /**
   * Drops cyclic DPP producers from the root's direct inputs and keeps one remaining input as the
   * root, or wraps the rest in a virtual node. It then removes those producers' ids from the
   * dynamic filters of every table scan. Example: root inputs [sink, p] with p cyclic leave root =
   * sink, and a scan filtered by producer ids {7, 9}, where p has id 7, is copied to keep only 9.
   */
  private RelNode removeCyclicDppProducer(RelNode root) {
    List<RelNode> newRoots = Lists.newArrayList();
    for (RelNode input : root.getInputs()) {
      if (cyclicDppProducer.contains(input)) {
        LOG.info("Remove " + input.recomputeDigest());
      } else {
        newRoots.add(input);
      }
    }

    if (newRoots.size() == 1) {
      root = newRoots.get(0);
    } else {
      root = OdpsPhysicalVirtualNode.create(newRoots);
    }

    Set<Integer> dppIds = cyclicDppProducer
            .stream()
            .map(producer -> producer.getDfId())
            .collect(Collectors.toSet());

    Map<RelNode, RelNode> replacement = Maps.newHashMap();

    // Post-order, so children are rewritten before their parent. The replacement map caches one
    // copy per scan, so a scan shared by several parents gets the same copy each time. A scan
    // without dynamic-filter data maps to null and stays in place.
    root = new RelVisitor() {
      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        super.visit(node, ordinal, parent);
        if (node instanceof OdpsPhysicalTableScan) {
          OdpsPhysicalTableScan tableScan = (OdpsPhysicalTableScan) node;
          RelNode newNode = replacement.computeIfAbsent(tableScan, value -> {
            OdpsRelOptTable table = (OdpsRelOptTable) tableScan.getTable();
            List<DynamicFilterConsumer.DynamicFilterData> dynamicFilterData = table.getDynamicFilter();
            if (dynamicFilterData != null && !dynamicFilterData.isEmpty()) {
              dynamicFilterData = dynamicFilterData.stream().filter(data -> !dppIds.contains(data.getProducerId())).collect(Collectors.toList());
              return tableScan.copy(table.copyWithDf(dynamicFilterData));
            }
            return null;
          });
          if (newNode != null) {
            parent.replaceInput(ordinal, newNode);
          }
        }
      }
    }.go(root);

    return root;
  }

  /**
   * Union算子后面会接一个TableSink写结果表的算子，和Union在一个栈的时候，可以直接在后面继续添加算子
   * 但是如果Union的输入都在不同的栈里面呀
   */
  private class UnionTableSinkInOneTaskRewriter extends InputReplacerVisitor {
    @Override
    public String getActionName() {
      return "UnionTableSinkInOneTask";
    }

    /**
     * The plan root passed to go(). visit rebuilds the plan only when it returns to this node.
     */
    RelNode root;

    /**
     * 同一个目标只需要一个TableSink即可
     */
    private class MultiSinkGroup {
      /**
       * Sinks in one task that share a signature. Any one of them is copied as the template for
       * the merged sink.
       */
      Set<RelNode> originSinks;
      /**
       * Inputs of every original sink in the group, gathered by visit; they become the inputs of
       * one union.
       */
      List<RelNode> needUnionInputs = Lists.newArrayList();
      public void setOriginSinks(Set<RelNode> originSinks) {
        this.originSinks = originSinks;
      }

      /**
       * @return new ts lead by union 
       */
      public RelNode generatorNewTs() {
        // Copies one original sink over a new union of all gathered inputs, and a table sink also
        // keeps its origin id. Any other sink type yields null.
        RelNode originalSink = originSinks.iterator().next();
        if (originalSink instanceof OdpsPhysicalTableSink) {
          OdpsPhysicalTableSink newTs = (OdpsPhysicalTableSink) originalSink.copy(originalSink.getTraitSet(),
              ImmutableList.of(OdpsPhysicalUnion.create(needUnionInputs)));
          newTs.setOriginId(((OdpsPhysicalTableSink) originalSink).getOriginId());
          return newTs;
        } else if (originalSink instanceof OdpsPhysicalAdhocSink) {
          return originalSink.copy(originalSink.getTraitSet(),
              ImmutableList.of(OdpsPhysicalUnion.create(needUnionInputs)));
        }

        return null;
      }
    }

    // Map<taskId,Map<ts/adsink signature, groups>>
    Map<Long, Map<Integer, MultiSinkGroup>> needRewriteMap = Maps.newHashMap();
    /**
     * Groups in creation order. The rebuilt root lists one merged sink per group, followed by
     * otherInputs.
     */
    List<MultiSinkGroup> allGroup = Lists.newArrayList();
    /**
     * Nodes kept unchanged at the top: sinks outside any group and any non-sink node reached
     * directly under the virtual nodes.
     */
    List<RelNode> otherInputs = Lists.newArrayList();
    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // The walk descends only through virtual nodes and stops at the first non-virtual node, so
      // only sinks directly below the root's virtual nodes are grouped or kept. After the root's
      // children are done, the root is replaced by a virtual node over the merged sinks and kept
      // nodes, or by the single node if only one remains.
      if (node instanceof OdpsPhysicalVirtualNode) {
        super.visit(node, ordinal, parent);
        if (node == root) {
          List<RelNode> newInputs = Lists.newArrayList();
          for (MultiSinkGroup group : allGroup) {
            newInputs.add(group.generatorNewTs());
          }
          newInputs.addAll(otherInputs);
          RelNode newRoot = newInputs.size() > 1 ? OdpsPhysicalVirtualNode.create(newInputs)
              // if new tablesink is only one , the root is new created tablesink
              : newInputs.get(0);
          replaceRoot(newRoot);
        }
      } else if (node instanceof OdpsPhysicalTableSink || node instanceof OdpsPhysicalAdhocSink) {
        // A sink joins a group only if the group for its task and signature lists it; any other
        // sink is kept separately.
        Long taskId = getTask(node).id;
        int signature = ((OdpsPhysicalIdentifier) node).getSignature(true);
        /**
         * 将原Sink下的input，全部合并到需要替换的new ts下
         * 存在多种情况，兼容所有的输入
         */
        if (needRewriteMap.containsKey(taskId) && needRewriteMap.get(taskId).containsKey(signature)) {
          MultiSinkGroup group = needRewriteMap.get(taskId).get(signature);
          if (group.originSinks.contains(node)) {
            group.needUnionInputs.addAll(node.getInputs());
          } else {
            otherInputs.add(node);
          }

        } else {
          otherInputs.add(node);
        }
      } else {
        otherInputs.add(node);
      }
    }

    @Override
    public RelNode go(RelNode p) {
      // Groups are built before walking. Within each task, sinks are bucketed by signature, and
      // every bucket of two or more becomes a group. Tasks that read through an adaptive-shuffle
      // write are skipped. With no groups the plan is returned unchanged and visit never runs.
      for (Task task : allTask) {
        /**
         * 存储目标相同的tablesink分组
         */
        Map<Integer, Set<RelNode>> sinkMap = Maps.newLinkedHashMap();
        // TODO: for adaptive shuffle, we will not do multi sink union.
        boolean containAdaptiveShuffle = task.ops.stream().anyMatch(o -> {
          if (o instanceof OdpsPhysicalStreamlineRead) {
            RelNode input = ((OdpsPhysicalStreamlineRead) o).getInput();
            if (input instanceof OdpsPhysicalStreamlineWrite) {
              OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) input;
              return sw.getShuffleType() == OptimizerConfig.ShuffleType.ADAPTIVE;
            }
          }

          return false;
        });

        if (containAdaptiveShuffle) {
          continue;
        }

        task.ops.forEach(o -> {
          if (o instanceof OdpsPhysicalTableSink) {
            OdpsPhysicalTableSink ts = (OdpsPhysicalTableSink) o;
            sinkMap.computeIfAbsent(ts.getSignature(true), k -> Sets.newHashSet()).add(ts);
          } else if (o instanceof OdpsPhysicalAdhocSink) {
            sinkMap.computeIfAbsent(((OdpsPhysicalAdhocSink) o).getSignature(true), k -> Sets.newHashSet()).add(o);
          }
        });
        // 对符合条件的，需要进行建立分组操作
        for (Map.Entry<Integer, Set<RelNode>> sinks : sinkMap.entrySet()) {
          // need the same sinks > 1
          if (sinks.getValue().size() > 1) {
            // Example: task T holds table sinks s1 and s2 with signature 42 and s3 with 17; one
            // group {s1, s2} is formed, and s3 stays in otherInputs.
            MultiSinkGroup group = new MultiSinkGroup();
            group.setOriginSinks(sinks.getValue());

            allGroup.add(group);
            // put needRewriteMap for query
            needRewriteMap.computeIfAbsent(task.id, n -> Maps.newLinkedHashMap()).put(sinks.getKey(), group);
          }
        }
      }
      if (allGroup.isEmpty()) {
        return p;
      }
      root = p;
      return super.go(p);
    }
  }

  /**
   * A task that reads from an adaptive-shuffle write and has more than one streamline read fails
   * with a request to set the reshuffle type back to the default.
   */
  private void validateAdaptiveShuffle() {
    for (Task task : allTask) {
      boolean hasAdaptiveShuffle = false;
      int streamlineCount = 0;
      for (RelNode node : task.ops) {
        if (node instanceof OdpsPhysicalStreamlineRead) {
          streamlineCount++;
          assert ((OdpsPhysicalStreamlineRead) node).getInput() instanceof OdpsPhysicalStreamlineWrite;
          OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) node.getInput(0);
          if (sw.getShuffleType() == OptimizerConfig.ShuffleType.ADAPTIVE) {
            hasAdaptiveShuffle = true;
          }
        }
      }

      if (hasAdaptiveShuffle && streamlineCount > 1) {
        Map<String, String> setting = Maps.newHashMap();
        setting.put("odps.sql.reshuffle.dynamicpt.type", OptimizerConfig.ShuffleType.DEFAULT.toString());
        throw new ModifySettingException(setting, "The destination task of adaptive shuffle should has only one streamline.");
      }
    }
  }

  /**
   * Counts conditional map joins per task, and more than maxCmjInTask in one task throws
   * TurnOffRuleException. Example: with nesting disabled the limit is 1, so two CMJs in one task
   * fail.
   */
  private void validateCmjCntInTask(int maxCmjInTask) {
    for (Task task : allTask) {
      if (task.ops.stream().filter(op -> op instanceof OdpsPhysicalConditionalMapJoin).count() > maxCmjInTask) {
        throw new TurnOffRuleException(Sets.newHashSet("cj"), "Met nested CMJ");
      }
    }
  }

  /**
   * MultiJoin之间会存在循环依赖
   * add buffer op when there is cycle in the operator dependence
   */
  private void breakOperatorCycleDependence(RelNode root) {
    // The parent mapping is built only when some task needs buffers. It is then reused for later
    // tasks, so earlier rewiring stays visible.
    OdpsRelOptUtils.RelNode2ParentMapping op2parent = null;
    if (LOG.isDebugEnabled()) {
      LOG.debug("Before breaking operator cycle dependence: " + DotPrinter.getDot(root));
    }

    // For each task, a graph of operator ids is built with edges only between operators inside the
    // task; multi-joins and collated unions are marked as joints. OperatorCycleBreaker returns ids
    // to buffer. Each chosen operator other than a streamline write is wrapped in a buffer
    // operator, and all its parents are rewired to the buffer.
    for (Task task : allTask) {
      MultiDirectedGraph<Integer> graph = new MultiDirectedGraph<>();
      Set<Integer> joints = Sets.newLinkedHashSet();

      // 构建图
      for (RelNode node : task.ops) {
        if (node instanceof OdpsPhysicalVirtualNode) {
          continue;
        }
        if (node instanceof OdpsMultiJoin ||
            node instanceof UserDefinedMultiJoin) {
          joints.add(node.getId());
        }
        // union with collation is also regarded as a multijoin
        if (node instanceof OdpsPhysicalUnion &&
            ((OdpsPhysicalUnion) node).getCollation() != null ) {
          joints.add(node.getId());
        }
        for (RelNode input : node.getInputs()) {
          if (task.ops.contains(input)) {
            graph.addVertex(input.getId());
            graph.addVertex(node.getId());
            graph.addEdge(input.getId(), node.getId());
          }
        }
      }

      Set<Integer> bufferOps = OperatorCycleBreaker.go(graph, joints);
      if (!bufferOps.isEmpty()) {
        if (op2parent == null) {
          // lazy create op2parent
          op2parent = new OdpsRelOptUtils.RelNode2ParentMapping();
          op2parent.go(root);
        }

        for (RelNode node : task.ops) {
          if (node instanceof OdpsPhysicalStreamlineWrite) {
            continue;
          }
          if (!bufferOps.contains(node.getId())) {
            continue;
          }

          OdpsPhysicalBufferOperator bufOp = OdpsPhysicalBufferOperator.create(node);

          List<RelNode> parents = Lists.newArrayList(op2parent.getParents(node));
          for (RelNode parentOp : parents) {
            op2parent.replaceInput(parentOp, node, bufOp);
          }

        }
      }

    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("After breaking operator cycle dependence: " + DotPrinter.getDot(root));
    }
  }

  private Task getTask(RelNode op) {
    return op2Task.get(op);
  }

  /**
   * The op must be in op2Task, since its task is dereferenced.
   */
  private void removeOp(RelNode op) {
    Task t = op2Task.remove(op);
    t.ops.remove(op);
  }

  /**
   * streamlinewrite 的复用
   */
  private class StreamlineRewriter extends RelVisitor {
    /**
     * Parent links for the whole plan. They are updated on every rewire, so chains found later
     * reflect earlier merges.
     */
    private final OdpsRelOptUtils.RelNode2ParentMapping relNode2Parents;
    StreamlineRewriter(OdpsRelOptUtils.RelNode2ParentMapping relNode2Parents) {
      this.relNode2Parents = relNode2Parents;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parentA) {
      // Post-order: after a node's inputs are done, a node with several parents is examined. From
      // each parent, a chain of single-parent projects, filters and writes is followed up to a
      // streamline read. Exactly two such chains are merged into one shared pipeline; any other
      // count leaves the node alone.
      super.visit(node, ordinal, parentA);

      List<RelNode> parents = relNode2Parents.getParents(node);
      if (parents != null && parents.size() > 1) {
        List<List<RelNode>> pipeList = Lists.newArrayList();
        for (RelNode parent : parents) {
          List<RelNode> candidatePipe = getCandidatePipe(parent);
          if (candidatePipe != null) {
            pipeList.add(candidatePipe);
          }
        }

        if (pipeList.size() == 2) {
          mergePipeline(pipeList.get(0), pipeList.get(1));
        }
      }
    }


    /**
     * check if can merge two streamline and merge them
     * @param pipeA
     * @param pipeB
     */
    private void mergePipeline(List<RelNode> pipeA, List<RelNode> pipeB) {
      /**
       * 所有的节点都类型相同
       * Streamline forms upstream root streamline and, project, filter.
       * Project includes column prune, rename, expression calculation.
       * Filter defines one or a set of filter conditions.
       */
      if (pipeA.size() != pipeB.size()) {
        return;
      }

      // Both chains must match node for node by class and end in streamline reads of the same
      // task.
      for (int i = 0; i < pipeA.size(); i++) {
        if (pipeA.get(i).getClass() != pipeB.get(i).getClass()) {
          return;
        }
      }

      // check validation
      RelNode streamlineReadA = pipeA.get(pipeA.size() - 1);
      RelNode streamlineReadB = pipeB.get(pipeB.size() - 1);
      assert streamlineReadA instanceof OdpsPhysicalStreamlineRead;
      assert streamlineReadB instanceof OdpsPhysicalStreamlineRead;

      if (getTask(streamlineReadA) != getTask(streamlineReadB)) {
        // TODO: there probably is a Spool, skip it
        return;
      }

      // prepare for merge
      List<RelNode> newPipe = Lists.newArrayList();
      // A single pipe is rebuilt over the shared input, step by step. mappingA and mappingB map
      // each chain's column index at the current step to a column of the merged pipe; an empty
      // mapping means identity.
      RelNode initialCommonInput = pipeA.get(0).getInput(0);
      RelNode commonInput = initialCommonInput;
      RexBuilder rexBuilder = commonInput.getCluster().getRexBuilder();
      Map<Integer, Integer> mappingA = Maps.newHashMap();
      Map<Integer, Integer> mappingB = Maps.newHashMap();

      /**
       * @apiNote use mapping A,B to align the column ref index
       */
      int finalProjectFieldCountA = commonInput.getRowType().getFieldCount();
      int finalProjectFieldCountB = commonInput.getRowType().getFieldCount();
      // Stays false until the first project is merged. After that, a project's references are
      // translated through the previous mapping before the new one is built.
      boolean hasMergeProject = false;
      for (int i = 0; i < pipeA.size(); i++) {
        // Filters merge only when both conditions, rewritten into merged-pipe columns, print
        // identically. The merged filter uses A's rewritten condition.
        if (pipeA.get(i) instanceof OdpsPhysicalFilter) {
          RexNode conditionA = ((OdpsPhysicalFilter) pipeA.get(i)).getCondition();
          if (!mappingA.isEmpty()) {
            conditionA = conditionA.accept(new MappingShuttle(rexBuilder, mappingA));
          }

          RexNode conditionB = ((OdpsPhysicalFilter) pipeB.get(i)).getCondition();
          if (!mappingB.isEmpty()) {
            conditionB = conditionB.accept(new MappingShuttle(rexBuilder, mappingB));
          }

          // check equality
          if (!conditionA.toString().equals(conditionB.toString())) {
            return;
          }

          OdpsPhysicalFilter newFilter = OdpsPhysicalFilter.create(commonInput, conditionA);

          // safe
          newPipe.add(newFilter);
          commonInput = newFilter;
        } else if (pipeA.get(i) instanceof OdpsPhysicalProject) {
          // Both projects must be plain column references. The merged project keeps the union of
          // their columns in ascending order. Example: A picks input columns 2,0 and B picks 0,3;
          // the merged project outputs 0,2,3, mappingA becomes {0→1, 1→0} and mappingB {0→0, 1→2}.
          OdpsPhysicalProject projectA = (OdpsPhysicalProject) pipeA.get(i);
          OdpsPhysicalProject projectB = (OdpsPhysicalProject) pipeB.get(i);

          ImmutableBitSet unionColumns = getUnionColumns(projectA, projectB, mappingA, mappingB);
          if (unionColumns == null) {
            return;
          }

          // generate project for merge
          List<RexNode> newColumns = Lists.newArrayList();
          List<String> newColumnNames = Lists.newArrayList();
          Map<Integer, Integer> unionProjectMapping = Maps.newHashMap();
          int j = 0;
          for (Integer index : unionColumns) {
            newColumns.add(rexBuilder.makeInputRef(commonInput, index));
            newColumnNames.add(commonInput.getRowType().getFieldNames().get(index));
            unionProjectMapping.put(index, j);
            j++;
          }
          OdpsPhysicalProject newCommonProject = OdpsPhysicalProject.create(commonInput, newColumns, newColumnNames);

          newPipe.add(newCommonProject);

          commonInput = newCommonProject;

          // get new mappingA from unionProject mapping
          j = 0;
          Map<Integer, Integer> newMappingA = Maps.newHashMap();
          for (RexNode rexNode : projectA.getProjects()) {
            assert rexNode instanceof  RexInputRef;
            int index = ((RexInputRef) rexNode).getIndex();
            // compute once
            if (!hasMergeProject) {
              newMappingA.put(j, unionProjectMapping.get(index));
            } else {
              /**
               * project - project - streamline - project merge previous case
               * 12
               * 1
               * -> 12
               * 
               * 12
               * 31
               * -> 234
                */
              newMappingA.put(j, unionProjectMapping.get(mappingA.get(index)));
            }
            j++;
          }
          mappingA = newMappingA;

          j = 0;
          Map<Integer, Integer> newMappingB = Maps.newHashMap();
          for (RexNode rexNode : projectB.getProjects()) {
            assert rexNode instanceof  RexInputRef;
            int index = ((RexInputRef) rexNode).getIndex();
            // compute once
            if (!hasMergeProject) {
              newMappingB.put(j, unionProjectMapping.get(index));
            } else {
              newMappingB.put(j, unionProjectMapping.get(mappingB.get(index)));
            }
            j++;
          }
          mappingB = newMappingB;

          hasMergeProject = true;
          // The final projects after the read must restore each chain's last project width.
          finalProjectFieldCountA = projectA.getRowType().getFieldCount();
          finalProjectFieldCountB = projectB.getRowType().getFieldCount();
        } else if (pipeA.get(i) instanceof OdpsPhysicalStreamlineWrite) {
          // Each write's distribution keys and sort fields are translated into merged columns. The
          // limits must match, and one side's distribution and collation must both satisfy the
          // other's; that side's pair is used. Example: A hashes on column 1 with mappingA {1→0},
          // which becomes a hash on column 0. Limit and shuffle mode come from A.
          OdpsPhysicalStreamlineWrite streamlinWriteA = (OdpsPhysicalStreamlineWrite) pipeA.get(i);
          OdpsPhysicalStreamlineWrite streamlinWriteB = (OdpsPhysicalStreamlineWrite) pipeB.get(i);

          int commonInputFieldCount = commonInput.getRowType().getFieldCount();
          RelDistribution newDistributionA = streamlinWriteA.getDistribution();
          RelCollation newCollationA = streamlinWriteA.getCollation();
          if (!mappingA.isEmpty()) {
            Mappings.TargetMapping targetMappingA = Mappings.target(mappingA::get,
                commonInputFieldCount, commonInputFieldCount);
            newDistributionA = streamlinWriteA.getDistribution().apply(targetMappingA);
            newCollationA = getNewCollation(streamlinWriteA.getCollation(), mappingA);
          }

          RelDistribution newDistributionB = streamlinWriteB.getDistribution();
          RelCollation newCollationB = streamlinWriteB.getCollation();
          if (!mappingB.isEmpty()) {
            Mappings.TargetMapping targetMappingB = Mappings.target(mappingB::get,
                commonInputFieldCount, commonInputFieldCount);
            newDistributionB = streamlinWriteB.getDistribution().apply(targetMappingB);
            newCollationB = getNewCollation(streamlinWriteB.getCollation(), mappingB);
          }

          if (streamlinWriteA.getLimit() != streamlinWriteB.getLimit()) {
            return;
          }

          RelDistribution newDistribution;
          RelCollation newCollation;

          if (newDistributionA.satisfies(newDistributionB)
              && newCollationA.satisfies(newCollationB)) {
            newDistribution = newDistributionA;
            newCollation = newCollationA;
          } else if (newDistributionB.satisfies(newDistributionA)
              && newCollationB.satisfies(newCollationA)) {
            newDistribution = newDistributionB;
            newCollation = newCollationB;
          } else {
            return;
          }

          OdpsPhysicalStreamlineWrite newStreamlineWrite =
              OdpsPhysicalStreamlineWrite.create(commonInput,
              newDistribution,
                  newCollation,
                  streamlinWriteA.getLimit(),
                  streamlinWriteA.getShuffleMode());

          newPipe.add(newStreamlineWrite);

          commonInput = newStreamlineWrite;
        } else if (pipeA.get(i) instanceof OdpsPhysicalStreamlineRead) {
          // Reads are merged like writes, with translated distribution and collation and equal
          // limits. The merged read takes its limit and offset from A.
          OdpsPhysicalStreamlineRead srA = (OdpsPhysicalStreamlineRead) pipeA.get(i);
          OdpsPhysicalStreamlineRead srB = (OdpsPhysicalStreamlineRead) pipeB.get(i);

          int commonInputFieldCount = commonInput.getRowType().getFieldCount();
          RelDistribution newDistributionA = srA.getDistribution();
          RelDistribution newDistributionB = srB.getDistribution();
          if (!mappingA.isEmpty()) {
            Mappings.TargetMapping targetMappingA = Mappings.target(mappingA::get,
                commonInputFieldCount, commonInputFieldCount);
            newDistributionA = newDistributionA.apply(targetMappingA);

          }
          if (!mappingB.isEmpty()) {
            Mappings.TargetMapping targetMappingB = Mappings.target(mappingB::get,
                commonInputFieldCount, commonInputFieldCount);
            newDistributionB = newDistributionB.apply(targetMappingB);
          }
          RelCollation newCollationA = getNewCollation(srA.getCollation(), mappingA);
          RelCollation newCollationB = getNewCollation(srB.getCollation(), mappingB);

          if (srA.getLimit() != srB.getLimit()) {
            return;
          }

          RelDistribution newDistribution;
          RelCollation newCollation;

          if (newDistributionA.satisfies(newDistributionB)
              && newCollationA.satisfies(newCollationB)) {
            newDistribution = newDistributionA;
            newCollation = newCollationA;
          } else if (newDistributionB.satisfies(newDistributionA)
              && newCollationB.satisfies(newCollationA)) {
            newDistribution = newDistributionB;
            newCollation = newCollationB;
          } else {
            return;
          }

          RelNode newSr = OdpsPhysicalStreamlineRead.create(commonInput,
              newDistribution,
              newCollation,
              srA.getLimit(),
              srA.getOffset());

          newPipe.add(newSr);

          commonInput = newSr;
        }
      }
      // For all of its parents, each chain's old read is replaced by a project over the merged
      // read that picks that chain's columns back in their original order and width.
      OdpsPhysicalProject finalProjectA = addFinalProject(finalProjectFieldCountA, commonInput,
          mappingA, rexBuilder);
      replaceParentsInput(pipeA.get(pipeA.size() - 1), finalProjectA);

      OdpsPhysicalProject finalProjectB = addFinalProject(finalProjectFieldCountB, commonInput,
          mappingB, rexBuilder);
      replaceParentsInput(pipeB.get(pipeB.size() - 1), finalProjectB);

      // The tasks are taken before removeOp detaches the old nodes. The task of the chain node
      // nearest the shared input is upstream, and the read's task is downstream.
      Task upstreamTask = getTask(pipeA.get(0));
      Task downStreamTask = getTask(pipeA.get(pipeA.size() - 1));

      // Remove the old pipe nodes from the parent mapping and their tasks
      for (int i = 0; i < pipeA.size(); i++) {
        relNode2Parents.removeNode(pipeA.get(i));
        relNode2Parents.removeNode(pipeB.get(i));
        removeOp(pipeA.get(i));
        removeOp(pipeB.get(i));
      }

      // Double check if there is a projection that projects every single column from its input with the same order.
      for (int i = 0; i < newPipe.size(); i++) {
        if (newPipe.get(i) instanceof OdpsPhysicalProject) {
          OdpsPhysicalProject project = (OdpsPhysicalProject) newPipe.get(i);
          if (RexUtil.isIdentity(project.getProjects(), project.getInput().getRowType())) {
            // Skip this projection.
            RelNode newInput = i == 0 ? initialCommonInput : newPipe.get(i - 1);
            newPipe.get(i + 1).replaceInput(0, newInput);
            newPipe.remove(i);
          }
        }
      }

      // New parent links and task memberships are recorded. Every merged node except the last,
      // which is the read, goes to the upstream task; the read and both final projects go
      // downstream.
      for (int i = 0; i < newPipe.size(); i++) {
        if (i == 0) {
          relNode2Parents.addParent(initialCommonInput, newPipe.get(i));
        } else {
          relNode2Parents.addParent(newPipe.get(i - 1), newPipe.get(i));
        }
        if (i == newPipe.size() - 1) {
          addOp(newPipe.get(i), downStreamTask);
        } else {
          addOp(newPipe.get(i), upstreamTask);
        }
      }

      addOp(finalProjectA, downStreamTask);
      addOp(finalProjectB, downStreamTask);

    }

    /**
     * Points every parent of the old node at the new one and records the new link. The old node's
     * links are dropped later by removeNode.
     */
    private void replaceParentsInput(RelNode node, RelNode newNode) {
      List<RelNode> parents = relNode2Parents.getParents(node);
      for (RelNode parent : parents) {
        int ordinalInParent = findOrdinalInParent(parent, node);
        parent.replaceInput(ordinalInParent, newNode);
        relNode2Parents.addParent(newNode, parent);
      }
    }

    /**
     * Builds a project of finalColumnNum columns over the merged read, taking column i from
     * mapping(i), or i itself when the mapping is empty. Example: width 2 with mapping {0→1, 1→0}
     * selects merged columns 1 and 0.
     */
    private OdpsPhysicalProject addFinalProject(int finalColumnNum, RelNode commonInput, Map<Integer, Integer> mapping, RexBuilder rexBuilder) {
      List<RexNode> finalColumns = Lists.newArrayList();
      List<String> finalFieldNames = Lists.newArrayList();
      // must be project to
      for (int i = 0; i < finalColumnNum; i++) {
        int inputRef = mapping.isEmpty() ? i : mapping.get(i);
        finalColumns.add(rexBuilder.makeInputRef(commonInput, inputRef));
        finalFieldNames.add(commonInput.getRowType().getFieldNames().get(inputRef));
      }
      return OdpsPhysicalProject.create(commonInput, finalColumns, finalFieldNames);
    }

    /**
     * Matches by identity. A node that is not an input of the parent is an error.
     */
    private int findOrdinalInParent(RelNode parent, RelNode relNode) {
      for (int i = 0; i < parent.getInputs().size(); i++) {
        if (parent.getInput(i) == relNode) {
          return i;
        }
      }
      throw new RuntimeException("" + relNode.toString() + " is not the input of " + parent.toString());
    }

    /**
     * Renumbers each sort field through the mapping and passes the new indices to
     * OdpsRelCollations.replace. An empty mapping keeps the collation as is.
     */
    private RelCollation getNewCollation(RelCollation collation, Map<Integer, Integer> mapping) {
      if (mapping.isEmpty()) {
        return collation;
      }

      List<Integer> newFieldA = Lists.newArrayList();
      for (RelFieldCollation field : collation.getFieldCollations()) {
        newFieldA.add(mapping.get(field.getFieldIndex()));
      }

      return OdpsRelCollations.replace(collation, newFieldA);
    }
    /**
     * Collects the merged-pipe columns that either project reads, after translating through the
     * current mappings. It returns null as soon as either project has a non-reference expression,
     * which cancels the merge.
     */
    private ImmutableBitSet getUnionColumns(OdpsPhysicalProject projectA, OdpsPhysicalProject projectB,
                                            Map<Integer, Integer> mappingA, Map<Integer, Integer> mappingB) {
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      for (RexNode project : projectA.getProjects()) {
        if (!(project instanceof RexInputRef)) {
          return null;
        }
        int index = ((RexInputRef) project).getIndex();
        if (mappingA.isEmpty()) {
          builder.set(index);
        } else {
          builder.set(mappingA.get(index));
        }
      }

      for (RexNode project : projectB.getProjects()) {
        if (!(project instanceof RexInputRef)) {
          return null;
        }
        int index = ((RexInputRef) project).getIndex();
        if (mappingB.isEmpty()) {
          builder.set(index);
        } else {
          builder.set(mappingB.get(index));
        }
      }

      return builder.build();
    }


    /**
     * is node is project or filter or streamlineWrite and only has one parents
     */
    private boolean isValid(RelNode relNode) {
      // A node with no recorded parents fails the check, as does one with more than one parent.
      List<RelNode> parents = relNode2Parents.getParents(relNode);
      if (parents == null || parents.size() > 1) {
        return false;
      }
      return relNode instanceof OdpsPhysicalProject
          || relNode instanceof OdpsPhysicalFilter
          || relNode instanceof OdpsPhysicalStreamlineWrite;
    }

    /**
     * Walks up from start through single-parent project, filter and write nodes until a streamline
     * read. It returns the chain with the read last, or null if a node breaks the rule. Example:
     * Project, Filter, Write, Read gives a chain of four nodes; a start that is already a read
     * gives a chain of one.
     */
    private List<RelNode> getCandidatePipe(RelNode start) {
      List<RelNode> parents = Lists.newArrayList();
      while (!(start instanceof OdpsPhysicalStreamlineRead)) {
        if (!isValid(start)) {
          return null;
        }
        parents.add(start);
        assert relNode2Parents.getParents(start).size() == 1;
        start = relNode2Parents.getParents(start).get(0);
      }
      parents.add(start);
      return parents;
    }
  }

  /**
   * Rewrites each input reference through the mapping, keeping its type, so filter conditions can
   * be compared in merged-pipe columns.
   */
  private class MappingShuttle extends RexShuttle {
    private RexBuilder rexBuilder;
    private Map<Integer, Integer> mapping;
    MappingShuttle(RexBuilder rexBuilder, Map<Integer, Integer> mapping) {
      this.rexBuilder = rexBuilder;
      this.mapping = mapping;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      return rexBuilder.makeInputRef(inputRef.getType(), mapping.get(inputRef.getIndex()));
    }
  }

  @Override
  public RelNode go(RelNode root) {
    // A non-virtual root gets its own starting task here. A VirtualRoot instead lets visit start
    // one task per child.
    if (!(root instanceof VirtualRoot)) {
      newTask();
    }
    // The walk assigns tasks and fills op2Task, allTask and pipes, which every later step reads.
    root = super.go(root);
    // Sink unification applies only when the rewritten root is a virtual node.
    if (root instanceof OdpsPhysicalVirtualNode) {
      root = new UnionTableSinkInOneTaskRewriter().go(root);
    }

    if (!cyclicDppProducer.isEmpty()) {
      root = removeCyclicDppProducer(root);
    }

    // 场景1:复用mapjoin的bigtable。针对mapjoin bigtable静态SW复用的场景，保持SW复用，但是需要此时换时机将重分发算子加回来
    // 场景2:静态SW复用的场景，此时直接拆开SW复用分支
    OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();
    relNode2ParentMapping.go(root);

    // 拆静态SW复用，包括CMJ下和普通SW复用
    for (Map.Entry<RelNode, List<RelNode>> entry : ImmutableSet.copyOf(relNode2ParentMapping.parentMap.entrySet())) {
      // Each non-broadcast streamline write with several parents is split, so every parent gets
      // its own copy over the same inputs. Broadcast writes keep their sharing.
      if (entry.getValue().size() > 1 && entry.getKey() instanceof OdpsPhysicalStreamlineWrite &&
          ((OdpsPhysicalStreamlineWrite) entry.getKey()).getDistribution().getType() != RelDistribution.Type.BROADCAST_DISTRIBUTED) {
        RelNode slw = entry.getKey();
        for (RelNode parent : new ArrayList<RelNode>(entry.getValue())) {
          RelNode copy = slw.copy(slw.getTraitSet(), slw.getInputs());
          updateInput(parent, slw, copy, relNode2ParentMapping);
        }
      }
    }

    // 混合传输的问题，包括一个task里面既有broadcast又有shuffle连接到别的task
    OptimizerConfig config = OdpsRelContext.getInstance(root.getCluster()).getConfig();
    // Broadcast/shuffle separation is skipped when singleton broadcast is forced. The mapping is
    // rebuilt only if resolveMixedPipe added nodes.
    boolean forceSingletonBroadcast = config.forceSingletonBroadcast();
    if (!forceSingletonBroadcast && resolveMixedPipe()) {
      relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();
      relNode2ParentMapping.go(root);
    }
    // Collapsing same-task readers of a shared write requires both the shuffle-broadcast and the
    // split-broadcast-streamline settings.
    if (config.useShuffleBroadcast() && config.enableSplitBroadcastStreamline()) {
      resolveAccessPointConflict(relNode2ParentMapping);
      if (LOG.isDebugEnabled()) {
        LOG.debug("After pipeline access point conflict resolved : " + DotPrinter.getDot(root));
      }
    }
    if (config.enableConditionalMapjoin()) {
      resolveCmjEnforceDopConflict();
    }

    // Shuffle reuse needs current parent links, so the mapping is rebuilt first.
    if (config.enableShuffleReuse()) {
      relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();
      relNode2ParentMapping.go(root);
      root = new StreamlineRewriter(relNode2ParentMapping).go(root);
      if (LOG.isDebugEnabled()) {
        LOG.debug("After Streamline Rewriter: " + DotPrinter.getDot(root));
      }
    }

    // Buffer insertion runs after all the task-membership changes above.
    breakOperatorCycleDependence(root);

    // The validations run on the final task layout, and each one throws to request a retry with
    // other settings or rules.
    if (maxCmjInTask > 0) {
      validateCmjCntInTask(maxCmjInTask);
    }

    if (config.getDPReshuffleType() ==  OptimizerConfig.ShuffleType.ADAPTIVE
        || config.enableAdaptiveDataDistribution()) {
      validateAdaptiveShuffle();
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Before Project Rewriter: " + DotPrinter.getDot(root));
    }
    // 添加project算子到复用的分支
    relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();
    relNode2ParentMapping.go(root);
    for (Map.Entry<RelNode, List<RelNode>> entry : ImmutableSet.copyOf(relNode2ParentMapping.parentMap.entrySet())) {
      // For every shared node other than a Spool, each parent after the first gets a project built
      // by OdpsRelOptUtils.createProject between itself and the shared node. When such a parent is
      // a streamline read, the read's first parent is used instead. Parents that are already
      // projects are skipped.
      if (entry.getValue().size() > 1 &&
          !(entry.getKey() instanceof Spool)) {
        RelNode sharedNode = entry.getKey();

        List<RelNode> parents = Lists.newArrayList(entry.getValue());
        for (int i = 1; i < parents.size(); i++) {
          RelNode node = sharedNode;
          RelNode parentNode = parents.get(i);
          if (parentNode instanceof OdpsPhysicalStreamlineRead) {
            List<RelNode> grandParents = relNode2ParentMapping.getParents(parentNode);
            if (grandParents == null) {
              assert false;
              continue;
            }
            node = parentNode;
            parentNode = grandParents.get(0);
          }
          // 父节点已经是project时不需要再添加
          if (parentNode instanceof OdpsPhysicalProject) {
            continue;
          }

          // A write read directly by a conditional map join is instead copied over a new project
          // on its input, and the CMJ is pointed at that copy.
          if (node instanceof OdpsPhysicalStreamlineWrite &&
              parentNode instanceof OdpsPhysicalConditionalMapJoin) {
            // 这里添加一层project，不让他直接访问streamline write
            RelNode project = OdpsRelOptUtils.createProject(node.getInput(0));
            RelNode newSlw = ((OdpsPhysicalStreamlineWrite)node).copy(node.getTraitSet(), project);

            relNode2ParentMapping.addParent(project, newSlw);
            relNode2ParentMapping.replaceInput(parentNode, node, newSlw);
          } else {
            RelNode duplicatedPrj = OdpsRelOptUtils.createProject(node);
            relNode2ParentMapping.replaceInput(parentNode, node, duplicatedPrj);
            relNode2ParentMapping.addParent(node, duplicatedPrj);
          }
        }
      }
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("After Runtime Task Rewrite: " + DotPrinter.getDot(root));
    }

    // project算子化简
    ProjectSimplifyRewriter projectSimplifyRewriter = new ProjectSimplifyRewriter();
    // A final project-simplifying pass runs over the rewritten plan, and its result is returned.
    root = projectSimplifyRewriter.go(root);
    if (LOG.isDebugEnabled()) {
      LOG.debug("After Project Remove Rewrite: " + DotPrinter.getDot(root));
    }

    return root;
  }
}
