/*
 * Defines the logical (Convention.NONE) form of a user-defined join, which carries extra join
 * information and an explicit row type along with the usual inputs and condition. Nodes are built
 * by create, which takes the cluster from the left input, or by copy, which the planner calls to
 * rebuild the node with new traits, condition and inputs.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.core.UserDefinedJoin;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

public class LogicalUserDefinedJoin extends UserDefinedJoin {

  public LogicalUserDefinedJoin(
      RelOptCluster cluster,
      RelTraitSet traitSet,
      RelNode left,
      RelNode right,
      RexNode condition,
      UserDefineJoinInfo userDefineJoinInfo,
      RelDataType rowType) {
    super(cluster, traitSet, left, right, condition, userDefineJoinInfo, rowType);
  }

  public static LogicalUserDefinedJoin create(
      RelNode left,
      RelNode right,
      RexNode condition,
      UserDefineJoinInfo userDefineJoinInfo,
      RelDataType rowType) {
    final RelOptCluster cluster = left.getCluster();
    return new LogicalUserDefinedJoin(
      cluster,
      cluster.traitSetOf(Convention.NONE),
      left,
      right,
      condition,
      userDefineJoinInfo,
      rowType);
  }

  /**
   * The copy keeps this node's cluster and row type and takes the new trait set, condition and
   * inputs.
   */
  @Override
  public Join copy(RelTraitSet traitSet, RexNode conditionExpr, RelNode left, RelNode right,
      JoinRelType joinType, boolean semiJoinDone) {
    // The joinType and semiJoinDone arguments are not used, and the join info is carried over from
    // this node, so a copy cannot change any of them.
    return new LogicalUserDefinedJoin(
      getCluster(),
      traitSet,
      left,
      right,
      conditionExpr,
      getUserDefineJoinInfo(),
      getRowType());
  }

}
