/*
 * Represents a left semi join or a left anti join as a Calcite Join. toJoinType turns the ODPS
 * semi-join type into Calcite's SEMI or ANTI, and with that join type the output row is the left
 * row only. create copies the key lists into immutable int lists and sets the NONE convention.
 * copy takes new traits, a new condition and new inputs, but keeps the keys, the semi-join type
 * and the skew information. explainTerms adds the type to the plan text, and the skew information
 * only when it is set.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.OdpsSemiJoinType;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfos;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableIntList;

/**
 * Logical left semi join (LEFT) or left anti join (ANTILEFT). It outputs left rows only, keeps the
 * equi-join keys of its condition and the skew information of the join it came from.
 */
public class LogicalOdpsSemiJoin extends Join {

  /**
   * Column positions of the equi-join keys in the left input's row.
   */
  private final ImmutableIntList leftKeys;
  /**
   * Column positions of the equi-join keys in the right input's row.
   */
  private final ImmutableIntList rightKeys;
  private final OdpsSemiJoinType semiJoinType;
  /**
   * This may be null; explainTerms prints it only when it is set.
   */
  private final OdpsJoinSkewInfos skewInfos;

  protected LogicalOdpsSemiJoin(RelOptCluster cluster, RelTraitSet traitSet, RelNode left,
                                RelNode right, RexNode condition, ImmutableIntList leftKeys,
                                ImmutableIntList rightKeys, OdpsSemiJoinType semiJoinType,
                                OdpsJoinSkewInfos skewInfos) {
    // The join type given to Join comes from semiJoinType, so both the joinType argument of copy
    // and any caller's choice are overridden here.
    super(cluster, traitSet, left, right, condition, ImmutableSet.of(), toJoinType(semiJoinType));
    this.leftKeys = leftKeys;
    this.rightKeys = rightKeys;
    this.semiJoinType = semiJoinType;
    this.skewInfos = skewInfos;
  }

  public static LogicalOdpsSemiJoin create(RelNode left, RelNode right, RexNode condition,
                                           List<Integer> leftKeys, List<Integer> rightKeys,
                                           OdpsSemiJoinType semiJoinType,
                                           OdpsJoinSkewInfos skewInfos) {
    final RelOptCluster cluster = left.getCluster();
    return new LogicalOdpsSemiJoin(cluster, cluster.traitSetOf(Convention.NONE), left, right,
        condition, ImmutableIntList.copyOf(leftKeys), ImmutableIntList.copyOf(rightKeys),
        semiJoinType, skewInfos);
  }

  private static JoinRelType toJoinType(OdpsSemiJoinType semiJoinType) {
    // Every value other than ANTILEFT maps to SEMI, and that includes null.
    return semiJoinType == OdpsSemiJoinType.ANTILEFT ? JoinRelType.ANTI : JoinRelType.SEMI;
  }

  @Override
  public Join copy(RelTraitSet traitSet, RexNode conditionExpr, RelNode left, RelNode right,
                   JoinRelType joinType, boolean semiJoinDone) {
    // joinType and semiJoinDone are ignored, and the stored keys are reused. If conditionExpr
    // names other key columns, leftKeys and rightKeys still hold the old positions.
    return new LogicalOdpsSemiJoin(getCluster(), traitSet, left, right, conditionExpr, leftKeys,
        rightKeys, semiJoinType, skewInfos);
  }

  public ImmutableIntList getLeftKeys() {
    return leftKeys;
  }

  public ImmutableIntList getRightKeys() {
    return rightKeys;
  }

  public OdpsSemiJoinType getSemiJoinType() {
    return semiJoinType;
  }

  public OdpsJoinSkewInfos getSkewInfos() {
    return skewInfos;
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    // itemIf leaves skewInfos out of the plan text, and so out of the digest, when it is null.
    return super.explainTerms(pw)
        .item("semiJoinType", semiJoinType)
        .itemIf("skewInfos", skewInfos, skewInfos != null);
  }
}
