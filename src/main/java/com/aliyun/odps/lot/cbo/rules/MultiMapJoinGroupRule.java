/*
 * Folds a two-input logical map join into an existing multi map join on either side. The rule
 * fires on a map join with exactly two inputs. If the left input is already a multi map join, it
 * asks the grouping helper whether the new join can be combined into it and, if so, replaces the
 * match with the grouped join. Otherwise, for joins that are not semi or anti joins, it tries the
 * mirror case with the right input as the group: it swaps the inputs, the condition, the join type
 * and the prime side, groups them, and adds a project that restores the original column order.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.mapping.Mappings;
import org.apache.calcite.util.mapping.Mappings.TargetMapping;

public class MultiMapJoinGroupRule extends OdpsRelOptRule {

  public MultiMapJoinGroupRule() {
    // Matches only nodes still in Convention.NONE, and both children must be in NONE as well.
    super(operandJ(OdpsMultiMapJoin.class, Convention.NONE, mj -> mj.getInputs().size() == 2,
            operandJ(RelNode.class, Convention.NONE, node -> true, any()),
            operandJ(RelNode.class, Convention.NONE, node -> true, any())),
        "MultiMapJoinGroupRule");
  }

  public static final MultiMapJoinGroupRule INSTANCE = new MultiMapJoinGroupRule();


  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsMultiMapJoin originalJoin = call.rel(0);

    RelNode left = call.rel(1);
    RelNode right = call.rel(2);

    // Assumes a two-input join has a single join item; the assert checks it.
    assert originalJoin.getJoinItems().size() == 1;
    OdpsJoinItem originalJoinItem = originalJoin.getJoinItems().get(0);


    JoinRelType joinType = originalJoinItem.getJoinType();
    RexNode condition = originalJoinItem.getCondition();
    int prime = originalJoin.getPrime();

    if (left instanceof OdpsMultiMapJoin) {
      HintJoinGroupRule.MapJoinGroupRule mapJoinGroup = new HintJoinGroupRule.MapJoinGroupRule();

      JoinInfo info = OdpsJoinInfo.of(left, right, condition);
      OdpsRelOptUtils.JoinConditionSplitRes res =
          OdpsRelOptUtils.analyzeJoinCondition(left, right, condition, info, joinType, true, true, true);
      HintJoinGroupRule.MapJoinGroupRule.MapJoinContext context = new HintJoinGroupRule.MapJoinGroupRule.MapJoinContext(prime);
      // combine is used here only as a check, with empty lists; group then gets a fresh context
      // built from the same prime instead of the one combine was given.
      if (mapJoinGroup.combine(left, Lists.newArrayList(),
          Lists.newArrayList(), Lists.newArrayList(), context, res, joinType)) {
        context = new HintJoinGroupRule.MapJoinGroupRule.MapJoinContext(prime);
        RelDataType rowType = OdpsRelOptUtils.deriveJoinRowType(left.getRowType(), right.getRowType(), joinType,
            left.getCluster().getTypeFactory(), ImmutableList.of());
        RelNode newJoin = mapJoinGroup.group(left, right, condition, joinType, rowType, context, true);
        assert newJoin instanceof OdpsMultiMapJoin;
        call.transformTo(newJoin);
        return;
      }
    }

    boolean isSemiOrAnti = originalJoinItem.isSemiOrAnti();
    if (right instanceof OdpsMultiMapJoin && !isSemiOrAnti) {

      HintJoinGroupRule.MapJoinGroupRule mapJoinGroup = new HintJoinGroupRule.MapJoinGroupRule();

      // swap left and right
      int leftFieldCount = left.getRowType().getFieldCount();
      int rightFieldCount = right.getRowType().getFieldCount();
      TargetMapping leftMapping = Mappings.offsetTarget(Mappings.createIdentity(leftFieldCount), rightFieldCount);
      TargetMapping rightMapping = Mappings.offsetSource(Mappings.createIdentity(rightFieldCount), leftFieldCount);
      TargetMapping totalMapping = Mappings.merge(rightMapping, leftMapping);

      RexVisitor<RexNode> shuttle = new RexPermuteInputsShuttle(totalMapping, right, left);
      RexNode shuttledCondition = condition.accept(shuttle);

      JoinInfo info = OdpsJoinInfo.of(left, right, condition);
      OdpsRelOptUtils.JoinConditionSplitRes res =
          OdpsRelOptUtils.analyzeJoinCondition(left, right, condition, info, joinType, true, true, true);
      // The split is computed in the original orientation, then remapped and its sides swapped so
      // it matches the reversed join.
      OdpsRelOptUtils.JoinConditionSplitRes shuttledRes = res.accept(shuttle).swapLeftRight();
      JoinRelType reverseType = joinType.swap();

      int reversePrime = prime;
      // swap prime
      if (prime != -1) {
        reversePrime = 1 - prime;
      }

      HintJoinGroupRule.MapJoinGroupRule.MapJoinContext context = new HintJoinGroupRule.MapJoinGroupRule.MapJoinContext(reversePrime);
      if (mapJoinGroup.combine(right, Lists.newArrayList(),
          Lists.newArrayList(), Lists.newArrayList(), context, shuttledRes, reverseType)) {
        context = new HintJoinGroupRule.MapJoinGroupRule.MapJoinContext(reversePrime);

        RelDataType rowType = OdpsRelOptUtils.deriveJoinRowType(right.getRowType(), left.getRowType(), reverseType,
            left.getCluster().getTypeFactory(), ImmutableList.of());
        RelNode newJoin =
            mapJoinGroup.group(right, left, shuttledCondition, reverseType, rowType, context, true);

        assert newJoin instanceof OdpsMultiMapJoin;
        RelBuilder relBuilder = call.builder();
        // For each original position, the project picks that field's place in the swapped row, so
        // the replacement keeps the original column order.
        final RelNode topNode = relBuilder
            .push(newJoin)
            .project(relBuilder.fields(totalMapping))
            .build();

        call.transformTo(topNode);
      }

    }
  }

}
