/*
 * Finds plan nodes whose projections, filter conditions or multi-join conditions call a UDF or a
 * non-native function, and puts pair-wise streamline write/read shuffles around them. transform
 * makes two passes over the same tree. First, NodeWithUdfOrNonNativeFuncVisitor groups UDF nodes
 * into Task segments split at streamline writes, and at each node with two or more inputs it asks
 * a ShortCutNodeVisitor about every input. The result is a map from node to ShufflePosition.
 * Second, ShuffleInjecter swaps each mapped node in its parent for a shuffled version, changing
 * the tree in place.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.ShuffleMode;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.Predicate;

import org.apache.calcite.rel.RelDistributions;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class PairWiseShuffleForUdfInserter {

  /**
   * One instance is shared by every check; the checker keeps no fields, so reusing it carries no
   * state between calls.
   */
  private static UdfOrNonNativeFuncChecker CHECKER = new UdfOrNonNativeFuncChecker();

  /**
   * Answers true for an expression tree containing a call to a non-builtin function, or an
   * OdpsRexCall whose properties hold a non-empty value under the checked key; input refs,
   * literals and dynamic params answer false.
   */
  public static class UdfOrNonNativeFuncChecker extends RexVisitorImpl<Boolean> {

    private UdfOrNonNativeFuncChecker() {
      // Deep mode lets the inherited visit methods descend into nested expressions; visitCall
      // below recurses over its operands itself.
      super(true); // deep mode
    }

    @Override
    public Boolean visitCall(RexCall call) {
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());

      // A non-builtin function is a udf.
      if (!f.isBuiltin()) {
        return true;
      }

      // Even a builtin counts when its call carries a non-empty property under this key; a missing
      // properties map or an empty value leaves it native.
      if (call instanceof OdpsRexCall) {
        OdpsRexCall odpsRexCall = (OdpsRexCall) call;
        if (odpsRexCall.getProperties() != null) {
          String functionLanguage =
              odpsRexCall.getProperties().get("676172722e66656e6740616c69626162612d696e632e636f6d");
          boolean isNotNative = functionLanguage != null && !functionLanguage.isEmpty();
          if (isNotNative) {
            return true;
          }
        }
      }

      // For builtin function, We need to check its parameters.
      for (RexNode operand : call.getOperands()) {
        // Comparing by identity with Boolean.TRUE treats a null result from an inherited visit
        // method as false instead of failing on unboxing; the loop stops at the first operand that
        // reports true.
        if (Boolean.TRUE == operand.accept(this)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return false;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return false;
    }

    @Override
    public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return false;
    }
  }

  /**
   * Only projects, filters and multi-joins are inspected; any other node type, including scans and
   * streamline operators, reports false, and join items without a condition are skipped.
   */
  private static boolean containsUdfOrNonNativeFunc(RelNode node) {
    if (node instanceof OdpsPhysicalProject) {
      return ((OdpsPhysicalProject) node).getProjects().stream()
          .anyMatch(exp -> exp.accept(CHECKER));
    } else if (node instanceof OdpsPhysicalFilter) {
      return ((OdpsPhysicalFilter) node).getCondition().accept(CHECKER);
    } else if (node instanceof OdpsMultiJoin) {
      final Predicate<OdpsJoinItem> predicate =
          item -> item.getCondition() != null && item.getCondition().accept(CHECKER);
      return ((OdpsMultiJoin) node).getJoinItems().stream()
          .anyMatch(predicate);
    }

    return false;
  }

  /**
   * One plan segment: the UDF nodes met in it, in visit order, and whether it reaches a table scan
   * or Values.
   */
  private static class Task {
    List<RelNode> nodes = Lists.newArrayList();
    boolean hasTableScanOrValues = false;
  }

  /**
   * Go deep from current node, until hit a OdpsPhysicalStreamlineRead or leaf node.
   */
  private static class ShortCutNodeVisitor extends RelVisitor {
    // We use List instead of Set to lookup, because we want to extract order of inputs.
    private List<RelNode> nodes = Lists.newArrayList();
    /**
     * Every node this walk touched, so the main visitor does not record them into tasks again.
     */
    private Set<RelNode> visited = Sets.newHashSet();
    private boolean hasTableScanOrValues = false;

    /**
     * Post-order: inputs are visited before the node is recorded, so nodes ends up bottom-up, with
     * the deepest UDF node at index 0 and the topmost last. A streamline read is marked visited,
     * but its subtree is not entered, so scans below it are not counted.
     */
    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof OdpsPhysicalStreamlineRead) {
        // No need to traverse anymore.
      } else {
        super.visit(node, ordinal, parent);
      }

      visited.add(node);

      if (containsUdfOrNonNativeFunc(node)) {
        nodes.add(node);
      }

      if (node instanceof OdpsPhysicalTableScan || node instanceof Values) {
        hasTableScanOrValues = true;
      }
    }
  }

  /**
   * TOP wraps a node's output in a shuffle, BOTTOM wraps each of its inputs, BOTH does both.
   */
  enum ShufflePosition {
    TOP,
    BOTTOM,
    BOTH,
  }

  /**
   * Find all udf or non native functions.
   */
  private static class NodeWithUdfOrNonNativeFuncVisitor extends RelVisitor {

    /**
     * The top Task receives UDF nodes as they are met; a new Task is pushed at each streamline
     * write and at each node already marked TOP or BOTH.
     */
    private Stack<Task> taskStack = new Stack<>();
    /**
     * Insertion-ordered record of every Task created, including popped ones, read later by
     * getNeededShuffleNodes.
     */
    private Set<Task> allTask = Sets.newLinkedHashSet();
    private Map<RelNode, ShufflePosition> interestedNodes = Maps.newHashMap();
    private Set<RelNode> visited = Sets.newHashSet();

    public NodeWithUdfOrNonNativeFuncVisitor() {
      // A root Task is pushed so getCurrentTask has a task before any streamline write is met.
      newTask();
    }

    private Task getCurrentTask() {
      assert taskStack.size() > 0;
      return taskStack.peek();
    }

    private void newTask() {
      taskStack.push(new Task());
      allTask.add(taskStack.peek());
    }

    private void popTask() {
      taskStack.pop();
    }

    /**
     * Keeps only inputs that have UDF nodes or reach a table scan or Values, each with its input
     * index. If no input reaches a scan, the result is an empty map and false, and the caller then
     * clears its task's scan flag.
     */
    private Pair<Map<RelNode, ShufflePosition>, Boolean> visit(RelNode node) {
      // triple<List<ShortCutNode>, has table_scan/values or not, input index>
      List<Triple<List<RelNode>, Boolean, Integer>> target = Lists.newArrayList();
      int tableScanCnt = 0;

      final int inputSize = node.getInputs().size();
      for (int i = 0; i < inputSize; i++) {
        ShortCutNodeVisitor visitor = new ShortCutNodeVisitor();
        visitor.go(node.getInputs().get(i));
        visited.addAll(visitor.visited);

        if (!visitor.nodes.isEmpty() || visitor.hasTableScanOrValues) {
          target.add(Triple.of(visitor.nodes, visitor.hasTableScanOrValues, i));
          if (visitor.hasTableScanOrValues) {
            tableScanCnt++;
          }
        }
      }

      // No input reaches a table scan or values, nothing to shuffle.
      if (tableScanCnt < 1) {
        return Pair.of(Maps.newHashMap(), false);
      }

      return analyze(node, target, tableScanCnt);
    }

    private Pair<Map<RelNode, ShufflePosition>, Boolean> analyze(
        RelNode node,
        List<Triple<List<RelNode>, Boolean, Integer>> target, int tableScanCnt) {
      // The target nodes need to inject shuffle node.
      Map<RelNode, ShufflePosition> targetNodes = Maps.newHashMap();

      // Some table scan not used in pair wise shuffle
      boolean remainingTableScan = false;
      // When every kept input has UDF nodes and reaches a scan, only the deepest UDF node of each
      // gets BOTTOM. Example: a join over two inputs, each a scan under a UDF Project, marks both
      // projects BOTTOM and nothing TOP.
      if (target.stream().allMatch(p -> !p.getLeft().isEmpty() && p.getMiddle())) {
        /*
          Output will be:
          +--- SLR
               +--- SLW
                    +--- Udf
                         +--- SLR
                              +--- SLW
                                   +--- -Udf (Udf deleted)
         */
        // Do not inject shuffle at top in this situation. It will generate redundant shuffle node.
        target.stream().forEach(p -> targetNodes.put(p.getLeft().get(0), ShufflePosition.BOTTOM));
      } else {
        boolean hasUdfOnJoinCondition = false;
        if (node instanceof OdpsMultiJoin) {
          final Predicate<OdpsJoinItem> predicate =
              item -> item.getCondition() != null && item.getCondition().accept(CHECKER);
          // For join node, its join condition may contains Udf.
          hasUdfOnJoinCondition =
              ((OdpsMultiJoin) node).getJoinItems().stream().anyMatch(predicate);
        }

        // Per input, with n = tableScanCnt: one UDF node over a scan gets BOTTOM if n is 1, else
        // BOTH; several give the deepest BOTTOM and, if n > 1, the topmost TOP; UDF nodes without
        // a scan get TOP on the topmost only when n > 1.
        for (Triple<List<RelNode>, Boolean, Integer> p : target) {
          if (!p.getLeft().isEmpty()) {
            int size = p.getLeft().size();

            if (p.getMiddle()) {
              // has table scan/ values
              if (size <= 1) {
                // Reuse the most bottom shuffle
                targetNodes.put
                    (p.getLeft().get(size - 1), tableScanCnt == 1 ?
                     ShufflePosition.BOTTOM : ShufflePosition.BOTH);
              } else {
                targetNodes.put(p.getLeft().get(0), ShufflePosition.BOTTOM);
                if (tableScanCnt > 1) {
                  targetNodes.put(p.getLeft().get(size - 1), ShufflePosition.TOP);
                }
              }
            } else {
              if (tableScanCnt > 1) {
                targetNodes.put(p.getLeft().get(size - 1), ShufflePosition.TOP);
              }
            }
          } else {
            // Example: a join over a scan under a UDF Project and a bare scan has n = 2, so the
            // project gets BOTH; the bare side is shuffled at TOP only if a join condition calls a
            // UDF, otherwise it sets remainingTableScan.
            if (hasUdfOnJoinCondition) {
              // TODO Deep traversal
              targetNodes.put(node.getInput(p.getRight()), ShufflePosition.TOP);
            } else {
              remainingTableScan = true;
            }
          }
        }
      }
      return Pair.of(targetNodes, remainingTableScan);
    }

    /**
     * An absent entry stores current, an equal or BOTH entry is kept, and a differing TOP and
     * BOTTOM combine into BOTH.
     */
    private void merge(
        RelNode node,
        ShufflePosition current, Map<RelNode,
        ShufflePosition> targetNodes) {
      if (targetNodes.containsKey(node)) {
        ShufflePosition exist = targetNodes.get(node);
        if (exist == ShufflePosition.BOTH || exist == current) {
          return;
        }

        targetNodes.put(node, ShufflePosition.BOTH);
      } else {
        targetNodes.put(node, current);
      }
    }

    /**
     * Pre-order: a node is added to the current task before its inputs are walked, so a task's
     * last node is the deepest one met.
     */
    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // SLW will break the stack
      if (node instanceof OdpsPhysicalStreamlineWrite) {
        newTask();
      }

      // A node marked TOP or BOTH starts its own segment, so UDF nodes below it are not grouped
      // with those above.
      ShufflePosition position = interestedNodes.get(node);
      if (position != null && position != ShufflePosition.BOTTOM) {
        newTask();
      }

      // Nodes covered by a ShortCutNodeVisitor are not recorded again, but the walk still descends
      // so it reaches streamline writes beneath streamline reads.
      if (visited.contains(node)) {
        // It's not tree, it's actually a dag
        super.visit(node, ordinal, parent);
      } else {
        if (node.getInputs().size() >= 2) {
          // The multi-input result replaces the current task's scan flag with whether some scan
          // input was left without a shuffle.
          Pair<Map<RelNode, ShufflePosition>, Boolean> result = visit(node);
          Map<RelNode, ShufflePosition> nodes = result.getKey();
          interestedNodes.putAll(nodes);
          getCurrentTask().hasTableScanOrValues = result.getValue();
        }

        // A node is either recorded as a UDF node or marks a scan, never both, because the scan
        // check runs only in the else branch.
        if (!(node instanceof VirtualRoot) && containsUdfOrNonNativeFunc(node)) {
          getCurrentTask().nodes.add(node);
        } else if (node instanceof OdpsPhysicalTableScan || node instanceof Values) {
          getCurrentTask().hasTableScanOrValues = true;
        }
        super.visit(node, ordinal, parent);
      }

      if (node instanceof OdpsPhysicalStreamlineWrite) {
        popTask();
      }
    }

    /**
     * Starts from the multi-input decisions, then for each task that both reaches a scan and holds
     * UDF nodes, merges BOTTOM onto its last, deepest node; a TOP already there becomes BOTH.
     */
    public Map<RelNode, ShufflePosition> getNeededShuffleNodes() {
      Map<RelNode, ShufflePosition> targetNodes = Maps.newHashMap();
      targetNodes.putAll(interestedNodes);

      for (Task task : allTask) {
        if (task.hasTableScanOrValues && !task.nodes.isEmpty()) {
          merge(task.nodes.get(task.nodes.size() - 1), ShufflePosition.BOTTOM, targetNodes);
        }
      }
      return targetNodes;
    }
  }

  /**
   * Inject shuffle node
   */
  private static class ShuffleInjecter extends RelVisitor {
    private Map<RelNode, ShufflePosition> nodeWithUdf;

    public ShuffleInjecter(Map<RelNode, ShufflePosition> nodeWithUdf) {
      this.nodeWithUdf = nodeWithUdf;
    }

    /**
     * Returns a streamline read over a new streamline write over node, using ANY distribution,
     * empty collation and PAIR_WISE mode; node itself is left as it is.
     */
    private RelNode insertShuffleAtTop(RelNode node) {
      OdpsPhysicalStreamlineWrite slw = OdpsPhysicalStreamlineWrite.create(
          node, RelDistributions.ANY, OdpsRelCollations.EMPTY, -1L, 0L);
      RelNode slr = OdpsPhysicalStreamlineRead.create(
          slw, RelDistributions.ANY, OdpsRelCollations.EMPTY, -1L, 0L, ShuffleMode.PAIR_WISE);
      return slr;
    }

    /**
     * Puts a write/read pair above every input and returns a copy of node over the new inputs; the
     * original node keeps its old inputs.
     */
    private RelNode insertShuffleAtBottom(RelNode node) {
      List<RelNode> newInputs = Lists.newArrayList();
      for (RelNode input : node.getInputs()) {
        OdpsPhysicalStreamlineWrite slw = OdpsPhysicalStreamlineWrite.create(
            input, RelDistributions.ANY, OdpsRelCollations.EMPTY, -1L, 0L);
        RelNode slr = OdpsPhysicalStreamlineRead.create(
            slw, RelDistributions.ANY, OdpsRelCollations.EMPTY, -1L, 0L, ShuffleMode.PAIR_WISE);
        newInputs.add(slr);
      }
      return node.copy(node.getTraitSet(), newInputs);
    }

    /**
     * Each mapped node is swapped in its parent for the shuffled version, and the walk then
     * continues into the original node's inputs.
     */
    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      ShufflePosition position = nodeWithUdf.getOrDefault(node, null);
      if (position == ShufflePosition.TOP) {
        parent.replaceInput(ordinal, insertShuffleAtTop(node));
      } else if (position == ShufflePosition.BOTTOM) {
        parent.replaceInput(ordinal, insertShuffleAtBottom(node));
      } else if (position == ShufflePosition.BOTH) {
        // BOTTOM is applied first so the TOP pair wraps the copy whose inputs are already
        // shuffled.
        RelNode newNode = insertShuffleAtTop(insertShuffleAtBottom(node));
        parent.replaceInput(ordinal, newNode);
      }

      super.visit(node, ordinal, parent);
    }
  }

  /**
   * All positions are collected before any parent is changed; when no node needs a shuffle, the
   * root comes back untouched.
   */
  public static RelNode transform(RelNode root) {
    NodeWithUdfOrNonNativeFuncVisitor nodeWithUdfOrNonNativeFuncVisitor =
        new NodeWithUdfOrNonNativeFuncVisitor();
    nodeWithUdfOrNonNativeFuncVisitor.go(root);

    Map<RelNode, ShufflePosition> nodes = nodeWithUdfOrNonNativeFuncVisitor.getNeededShuffleNodes();
    if (!nodes.isEmpty()) {
      ShuffleInjecter shuffleInjecter = new ShuffleInjecter(nodes);
      return shuffleInjecter.go(root);
    }

    return root;
  }
}
