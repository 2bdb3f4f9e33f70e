/*
 * Builds the logical map join, whose prime index names the input that is streamed. create takes
 * the cluster from the left input and gives the node the NONE convention. copy carries prime over
 * unchanged while taking a new condition, new inputs and a new join type.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.core.MapJoin;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexNode;

/**
 * Logical map join: the input at index prime is streamed, the other one is held in memory.
 */
public class LogicalMapJoin extends MapJoin {

  protected LogicalMapJoin(RelOptCluster cluster, RelTraitSet traitSet, RelNode left,
                           RelNode right, RexNode condition, JoinRelType joinType, int prime) {
    super(cluster, traitSet, left, right, condition, joinType, prime);
  }

  public static LogicalMapJoin create(RelNode left, RelNode right, RexNode condition,
                                      JoinRelType joinType, int prime) {
    final RelOptCluster cluster = left.getCluster();
    // The cluster is read from the left input only.
    return new LogicalMapJoin(cluster, cluster.traitSetOf(Convention.NONE), left, right,
        condition, joinType, prime);
  }

  @Override
  public Join copy(RelTraitSet traitSet, RexNode conditionExpr, RelNode left, RelNode right,
                   JoinRelType joinType, boolean semiJoinDone) {
    // semiJoinDone is ignored, and prime is kept as it is. The new left and right fill the same
    // positions, so prime still names a position and does not follow a particular input.
    return new LogicalMapJoin(getCluster(), traitSet, left, right, conditionExpr, joinType, prime);
  }
}
