/*
 * Turns a semi join whose condition has no non-equality terms and no right-only filter into an
 * inner join, followed by a projection of the left columns. WITH_UNIQUE fires only when the right
 * join keys are already unique, so each left row matches at most once. WITHOUT_UNIQUE fires only
 * when they are not unique; it first groups the right input on its join keys and remaps the
 * condition onto that narrower aggregate. A LogicalMapJoin is rebuilt as a LogicalMapJoin and
 * keeps its prime value.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.Mappings;

public class SemiJoinToInnerJoinRule extends OdpsRelOptRule {

  public static final SemiJoinToInnerJoinRule WITH_UNIQUE =
      new SemiJoinToInnerJoinRule("SemiJoinToInnerJoinWithUnique", false);
  public static final SemiJoinToInnerJoinRule WITHOUT_UNIQUE =
      new SemiJoinToInnerJoinRule("SemiJoinToInnerJoinWithoutUnique", true);

  // true: only rewrite when the right join keys are not unique, adding a distinct aggregate;
  // false: only rewrite when the right join keys are already unique.
  private boolean addExternalUnique;

  public SemiJoinToInnerJoinRule(String desc, boolean addUnique) {
    super(
        operandJ(Join.class, Convention.NONE, (sj) -> sj.getJoinType() == JoinRelType.SEMI, any()),
        desc);
    addExternalUnique = addUnique;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final Join semiJoin = call.rel(0);
    RexNode condition = semiJoin.getCondition();

    RelNode left = semiJoin.getLeft();
    RelNode right = semiJoin.getRight();

    final JoinInfo info = OdpsJoinInfo.of(left, right, condition);
    OdpsRelOptUtils.JoinConditionSplitRes joinConditionSplitRes =
        OdpsRelOptUtils.analyzeJoinCondition(
            left, right, condition, info, semiJoin.getJoinType(),
            true, true, true);
    List<OdpsJoinItem.EqualExprs> equalExprs = joinConditionSplitRes.getEqualExprs();
    // Collects the right-side fields used by the equality keys, as positions in the join row,
    // which lie after the left fields.
    ImmutableBitSet.Builder rightJoinKeysBuilder = ImmutableBitSet.builder();
    for (OdpsJoinItem.EqualExprs e : equalExprs) {
      RexNode rightJoinKey = e.getRightReference();
      rightJoinKeysBuilder = rightJoinKeysBuilder.addAll(RelOptUtil.InputFinder.bits(rightJoinKey));
    }
    ImmutableBitSet rightJoinKeysOnJoin = rightJoinKeysBuilder.build();
    int nFieldsOnLeft = left.getRowType().getFieldCount();
    // Shifting by the left field count gives positions inside the right input; with 3 left fields,
    // join positions {4,7} become {1,4}.
    ImmutableBitSet rightJoinKeysOnRight = rightJoinKeysOnJoin.shift(-nFieldsOnLeft);
    // The remapping below sends right fields outside the key set to -1, so only the equality keys
    // may refer to the right side.
    if (!joinConditionSplitRes.getNonEqualExprs().isEmpty()
        || !joinConditionSplitRes.getRightFilter().isEmpty()) {
      return;
    }

    RelMetadataQuery mq = call.getMetadataQuery();
    Boolean isUnique = mq.areColumnsUnique(semiJoin.getRight(), rightJoinKeysOnRight);
    // Unknown uniqueness counts as not unique.
    if (isUnique == null) {
      isUnique = false;
    }

    // Each instance handles only one of the two cases, so the two instances never both rewrite the
    // same join.
    if (!addExternalUnique) {
      if (!isUnique) {
        return;
      }
    } else {
      if (isUnique) {
        return;
      }
    }

    RelNode newRight = right;
    RexNode newCondition = condition;
    if (!isUnique) {
      // Grouping on no keys yields one row even for empty input, so such joins are left alone.
      if (rightJoinKeysOnRight.isEmpty()) {
        return;
      }
      int totalFieldCnt = nFieldsOnLeft + right.getRowType().getFieldCount();
      // Left positions stay the same. A right key at join position k moves to nFieldsOnLeft plus
      // its rank in the key set, which matches the aggregate's output order, and other right
      // fields map to -1. With 3 left fields and keys {4,7}, 4 becomes 3 and 7 becomes 4.
      Mapping mapping =
          (Mapping) Mappings.target(
              (index) -> {
                if (index < nFieldsOnLeft) {
                  return index;
                } else {
                  if (rightJoinKeysOnJoin.indexOf(index) == -1) {
                    return -1;
                  } else {
                    return rightJoinKeysOnJoin.indexOf(index) + nFieldsOnLeft;
                  }
                }
              },
              totalFieldCnt,
              totalFieldCnt);
      newCondition = RexUtil.apply(mapping, condition);
      // Grouping on the join keys only, with no aggregate calls, makes the right side distinct on
      // those keys.
      newRight =
          OdpsRelFactories.ODPS_LOGICAL_AGGREGATE_FACTORY.createAggregate(
              right, false, rightJoinKeysOnRight, null, ImmutableList.of());
    }

    RelBuilder builder = call.builder();
    RelNode newInnerJoin = null;
    if (semiJoin instanceof LogicalMapJoin) {
      newInnerJoin = LogicalMapJoin.create(
          left, newRight, newCondition, JoinRelType.INNER, ((LogicalMapJoin)semiJoin).getPrime());
    } else {
      newInnerJoin =
          OdpsRelFactories.ODPS_LOGICAL_JOIN_FACTORY.createJoin(left, newRight, newCondition, JoinRelType.INNER);
    }

    RexBuilder rexBuilder = builder.getRexBuilder();

    // Projecting only the left fields restores the semi join's row type, since the inner join also
    // carries right columns.
    List<RexNode> topProjects = Lists.newArrayList();
    for (int i = 0; i < nFieldsOnLeft; i++) {
      topProjects.add(rexBuilder.makeInputRef(newInnerJoin, i));
    }
    RelNode project = builder.push(newInnerJoin).project(topProjects).build();
    call.transformTo(project);
  }
}
