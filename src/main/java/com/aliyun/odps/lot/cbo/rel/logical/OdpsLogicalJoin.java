/*
 * Defines the logical join node, which adds a semi-join-done flag and skew information to
 * Calcite's Join and derives its row type with an ODPS helper. The create methods take the cluster
 * from the left input and use Convention.NONE traits. copy can replace traits, condition, inputs,
 * join type and the flag but keeps this node's skew information. Neither constructor sets any
 * correlation variables.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfos;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableSet;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

/**
 * A relational expression representing a join of two relations.
 */
public final class OdpsLogicalJoin extends Join {

  /**
   * False when built by the constructor without the flag or by the five-argument create.
   */
  private final boolean semiJoinDone;
  /**
   * Stored as given, with no null check, and handed unchanged to every copy, so planner rewrites
   * of the join keep it.
   */
  private final OdpsJoinSkewInfos skewInfos;

  // ~ Constructors -----------------------------------------------------------
  /**
   * Creates an OdpsLogicalJoin.
   */
  public OdpsLogicalJoin(RelOptCluster cluster,
      RelTraitSet traitSet,
      RelNode left,
      RelNode right,
      RexNode condition,
      JoinRelType joinType,
      OdpsJoinSkewInfos skewInfos) {
    super(cluster, traitSet, left, right, condition, ImmutableSet.of(), joinType);
    this.semiJoinDone = false;
    this.skewInfos = skewInfos;
  }

  /**
   * Creates an OdpsLogicalJoin.
   *
   * @param cluster
   *          cluster
   * @param traitSet
   *          trait set
   * @param left
   *          left input
   * @param right
   *          right input
   * @param condition
   *          condition
   * @param joinType
   *          join type
   * @param semiJoinDone
   *          whether this join has been translated to a semi-join
   */
  public OdpsLogicalJoin(RelOptCluster cluster,
      RelTraitSet traitSet,
      RelNode left,
      RelNode right,
      RexNode condition,
      JoinRelType joinType,
      boolean semiJoinDone,
      OdpsJoinSkewInfos skewInfos) {
    super(cluster, traitSet, left, right, condition, ImmutableSet.of(), joinType);
    this.semiJoinDone = semiJoinDone;
    this.skewInfos = skewInfos;
  }

  /** Creates an OdpsLogicalJoin. */
  public static OdpsLogicalJoin create(
      RelNode left,
      RelNode right,
      RexNode condition,
      JoinRelType joinType,
      boolean semiJoinDone,
      OdpsJoinSkewInfos skewInfos) {
    final RelOptCluster cluster = left.getCluster();
    final RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);
    return new OdpsLogicalJoin(
        cluster,
        traitSet,
        left,
        right,
        condition,
        joinType,
        semiJoinDone,
        skewInfos);
  }

  public static OdpsLogicalJoin create(
      RelNode left,
      RelNode right,
      RexNode condition,
      JoinRelType joinType,
      OdpsJoinSkewInfos skewInfos) {
    return create(left, right, condition, joinType, false, skewInfos);
  }

  @Override
  public OdpsLogicalJoin copy(RelTraitSet traitSet, RexNode conditionExpr,
      RelNode left, RelNode right, JoinRelType joinType, boolean semiJoinDone) {
    assert traitSet.containsIfApplicable(Convention.NONE);
    // The skew info comes from this node rather than the arguments, so a rewritten join keeps the
    // original skew information even when its inputs or join type change.
    return new OdpsLogicalJoin(this.getCluster(), traitSet, left, right, conditionExpr,
        joinType, semiJoinDone, this.skewInfos);
  }

  @Override
  public boolean isSemiJoinDone() {
    return semiJoinDone;
  }

  @Override
  protected RelDataType deriveRowType() {
    // Calcite's default derivation is replaced by the ODPS helper, which is given both input row
    // types, the join type and the system fields.
    return OdpsRelOptUtils.deriveJoinRowType(
      left.getRowType(),
      right.getRowType(),
      joinType,
      getCluster().getTypeFactory(),
      getSystemFieldList());
  }

  public OdpsJoinSkewInfos getSkewInfos() {
    return this.skewInfos;
  }
}
