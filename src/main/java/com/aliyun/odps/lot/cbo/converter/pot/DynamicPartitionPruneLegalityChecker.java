/*
 * Decides whether dynamic partition pruning may be applied to one table scan inside one task, by
 * checking every rel node the task owns and stopping at the first shape that is not allowed.
 * isLegit reads strict mode from the cluster's config and looks up the task's nodes in
 * task2RelNodeMap. It also computes the scan's ancestors within the task through
 * node2ParentMapping. Multi-joins are judged by allowsDpp, which gathers the subtrees of the
 * inputs allowed to produce and requires the scan to be among them. Streamline writes must reach
 * the scan through getAllChildren, and both walks stop at streamline reads.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalBufferOperator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dynamic partition prune is legit only if it passed all checkers
 */
public class DynamicPartitionPruneLegalityChecker {
  private static final Log LOG = LogFactory.getLog(DynamicPartitionPruneLegalityChecker.class);

  /**
   * The task whose nodes are checked; it is the key into task2RelNodeMap.
   */
  private Pot.Task.Builder task;
  protected TableScan tableScanWithDpp;
  private OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping;
  /**
   * Scans in this set are exempt from the rule against extra table scans in the task.
   */
  private Set<? extends RelNode> dppConsumers;
  private ArrayListMultimap<Pot.Task.Builder, RelNode> task2RelNodeMap;

  public DynamicPartitionPruneLegalityChecker(
      Pot.Task.Builder task, TableScan node,
      OdpsRelOptUtils.RelNode2ParentMapping node2ParentMapping,
      Set<? extends RelNode> dppConsumers,
      ArrayListMultimap<Pot.Task.Builder, RelNode> task2RelNodeMap) {
    this.task = task;
    this.tableScanWithDpp = node;
    this.node2ParentMapping = node2ParentMapping;
    this.dppConsumers = dppConsumers;
    this.task2RelNodeMap = task2RelNodeMap;
  }

  /**
   * Strict mode adds rejections for multi-parent scans, unions, non-builtin table functions, extra
   * scans, nondeterministic aggregates and buffer operators. It is protected, so a subclass can
   * change the answer.
   */
  protected boolean isStrictMode() {
    OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(tableScanWithDpp.getCluster());
    return odpsRelContext.getConfig().enableDPPStrictMode();
  }

  public boolean isLegit() {
    boolean strictMode = isStrictMode();
    // In strict mode a scan feeding more than one parent is rejected before any node is visited.
    if (strictMode && node2ParentMapping.getParents(tableScanWithDpp).size() > 1) {
      return false;
    }
    // The set gives fast membership tests for the ancestor walk; the scan's ancestors are computed
    // once and reused for every other table scan.
    List<RelNode> nodes = task2RelNodeMap.get(task);
    Set<RelNode> allNodes = Sets.newHashSet(nodes);
    Set<RelNode> ancestors = getAllAncestors(tableScanWithDpp, allNodes);
    // Each node takes only the first branch whose type test matches. For example, a Union outside
    // strict mode matches no later branch and is accepted.
    for (RelNode node : nodes) {
      if (node instanceof Union && strictMode) { // union in Strict Mode not supported
        LOG.info("Illegal dpp due to the task have UNION operator");
        return false;
      } else if (node instanceof OdpsMultiJoin) {
        final OdpsMultiJoin multiJoin = (OdpsMultiJoin) node;
        if (!allowsDpp(multiJoin, tableScanWithDpp)) {
          LOG.info("Illegal dpp due to the multi join does not satisfy");
          return false;
        }
      } else if (node instanceof TableFunctionScan && strictMode) {
        TableFunctionScan tableFunctionScan = (TableFunctionScan) node;
        // These casts expect the call's operator to be a WrapApplySqlFunction; every function it
        // wraps must be builtin.
        RexCall call = (RexCall) tableFunctionScan.getCall();
        Iterable<RexNode> calls= ((OdpsSqlFunction.WrapApplySqlFunction)
                call.getOperator()).getFunctions();
        for (RexNode function : calls) {
          SqlOperator operator = ((RexCall) function).getOperator();
          if (!OdpsSqlFunction.copy(operator).isBuiltin()) {
            LOG.info("Illegal dpp due to the table function is not builtin");
            return false;
          }
        }
      } else if (node instanceof OdpsPhysicalStreamlineWrite) {
        // A streamline write in the task is legal only if the pruned scan lies somewhere beneath
        // it.
        Set<RelNode> allChildren = getAllChildren(node);
        if (!allChildren.contains(tableScanWithDpp)) {
          LOG.info("Illegal dpp due to the rel tree does not contain dpp node");
          return false;
        }
      } else if (node instanceof TableScan && node != tableScanWithDpp
          && !dppConsumers.contains(node)) {
        // For example, if scan A (pruned) and scan B share multi-join J as an ancestor inside the
        // task, B is accepted. If they only meet at a non-join node, the check fails.
        if (strictMode) {
          LOG.info("Illegal dpp due to the task has multiple table scan");
          return false;
        } else {
          Set<RelNode> otherAncestors = getAllAncestors(node, allNodes);
          // retainAll changes only the fresh otherAncestors set, so ancestors stays intact for
          // later scans.
          otherAncestors.retainAll(ancestors);
          if (otherAncestors.stream().noneMatch(ancestor -> ancestor instanceof OdpsMultiJoin)) {
            LOG.info("Illegal dpp due to the table scan is not related to the dpp table scan");
            return false;
          }
        }
      } else if (node instanceof AbstractAggregate) {
        if (strictMode && ((AbstractAggregate) node).getAggCallList().stream()
            .anyMatch(call -> !call.getAggregation().isDeterministic())) {
          LOG.info("Illegal dpp due to the aggregate is nondeterministic");
          return false;
        }
      } else if (node instanceof OdpsPhysicalBufferOperator && strictMode) {
        LOG.info("Illegal dpp due to BufferOperator");
        return false;
      }
    }

    return true;
  }

  /**
   * Walks upward recursively and keeps only parents inside allNodes, so a parent outside the task
   * ends that branch. A null or empty parent list yields an empty set, and nodes reached by
   * several paths appear once.
   */
  private Set<RelNode> getAllAncestors(RelNode node, Set<RelNode> allNodes) {
    Set<RelNode> allAncestors = Sets.newHashSet();
    List<RelNode> parents = node2ParentMapping.getParents(node);
    if (parents == null || parents.isEmpty()) {
      return allAncestors;
    }
    for (RelNode parent : parents) {
      if (allNodes.contains(parent)) {
        allAncestors.add(parent);
        allAncestors.addAll(getAllAncestors(parent, allNodes));
      }
    }
    return allAncestors;
  }

  /**
   * Collects root and every node below it. Streamline reads are included but not descended into.
   */
  private Set<RelNode> getAllChildren(RelNode root) {
    final Set<RelNode> children = Sets.newHashSet();
    new RelVisitor() {
      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        children.add(node);
        if (node instanceof OdpsPhysicalStreamlineRead) {
          return;
        }
        super.visit(node, ordinal, parent);
      }
    }.go(root);
    return children;
  }

  /**
   * Rejects any full outer join and any mix of LEFT and RIGHT. With only INNER items it accepts at
   * once. With only LEFT items the scan must sit under input 0, and with only RIGHT items under
   * the last input. With a mix such as INNER plus LEFT, the scan must sit under some input i that
   * can produce and whose applicable consumers number size - 1. For example, with 3 inputs, input
   * i needs 2 consumers.
   */
  private boolean allowsDpp(OdpsMultiJoin join, TableScan tableScan) {
    Set<JoinRelType> joinRelTypes = new HashSet<>(join.getJoinItems().size());
    for (OdpsJoinItem joinItem : join.getJoinItems()) {
      JoinRelType joinRelType = joinItem.getJoinType();
      if (joinRelType == JoinRelType.FULL) {
        LOG.info("Illegal dpp due to the multi join is full outer join");
        return false;
      }
      joinRelTypes.add(joinItem.getJoinType());
    }

    if (joinRelTypes.contains(JoinRelType.LEFT) && joinRelTypes.contains(JoinRelType.RIGHT)) {
      LOG.info("Illegal dpp due to the multi join has both LEFT join and RIGHT join");
      return false;
    }

    Set<RelNode> nodes = new HashSet<>();
    RelVisitor inputVisitor = new RelVisitor() {
      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        nodes.add(node);
        if (node instanceof OdpsPhysicalStreamlineRead) {
          return;
        }
        super.visit(node, ordinal, parent);
      }
    };

    // A single type other than INNER, LEFT or RIGHT visits nothing, so nodes stays empty and the
    // result is false.
    if (joinRelTypes.size() == 1) {
      if (joinRelTypes.contains(JoinRelType.INNER)) { // don't need do further check
        return true;
      } else if (joinRelTypes.contains(JoinRelType.LEFT)) {
        inputVisitor.go(join.getInput(0));
      } else if (joinRelTypes.contains(JoinRelType.RIGHT)) {
        inputVisitor.go(join.getInput(join.getInputs().size() - 1));
      }

      return nodes.contains(tableScan);
    } else {
      int size = join.getInputs().size();
      for (int i = 0; i < size; i++) {
        if (join.isProducerApplicable(i) && join.getApplicableConsumers(i).size() == size - 1) {
          inputVisitor.go(join.getInput(i));
        }
      }
      return nodes.contains(tableScan);
    }

  }
}
