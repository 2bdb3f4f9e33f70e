/*
 * Splits a semi join's condition into equality pairs, left filters, right filters and non-equality
 * terms, and stores them in a single OdpsJoinItem for input 1 of a new OdpsMultiJoin, whose input
 * 0 is the semi join's left side. The left halves of the equality pairs become the multi-join's
 * keys and the right halves become the item's keys. The item also keeps the untouched original
 * condition. The multi-join reuses the semi join's row type, so parent nodes see the same columns.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;

/*
Transforms a LogicalOdpsSemiJoin into an OdpsMultiJoin over its left and right inputs
with a single join item.
*/
public class SemiJoinToOdpsMultiJoinRule extends OdpsRelOptRule {

  /**
   * Position of the right input in newInputs; the left input sits at 0.
   */
  private static final int MULTI_JOIN_RIGHT = 1;

  public static final SemiJoinToOdpsMultiJoinRule INSTANCE =
      new SemiJoinToOdpsMultiJoinRule();

  public SemiJoinToOdpsMultiJoinRule() {
    super(operand(LogicalOdpsSemiJoin.class, any()));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final LogicalOdpsSemiJoin semiJoin = call.rel(0);
    RexNode condition = semiJoin.getCondition();

    RelNode left = semiJoin.getLeft();
    RelNode right = semiJoin.getRight();

    final JoinInfo info = OdpsJoinInfo.of(left, right, condition);
    OdpsRelOptUtils.JoinConditionSplitRes joinConditionSplitRes = OdpsRelOptUtils.analyzeJoinCondition(
        left, right, condition, info, semiJoin.getJoinType(), true, true, true);

    List<OdpsJoinItem.EqualExprs> equalExprs = joinConditionSplitRes.getEqualExprs();
    List<RexNode> leftFilter = joinConditionSplitRes.getLeftFilter();
    List<RexNode> nonEqualExprs = joinConditionSplitRes.getNonEqualExprs();
    int leftFieldCount = left.getRowType().getFieldCount();
    List<RexNode> rightFilter = Lists.newArrayList();
    // Right filters are shifted by the left field count so their references point into the
    // combined left-then-right row.
    joinConditionSplitRes.getRightFilter().forEach(r -> rightFilter.add(RexUtil.shift(r, leftFieldCount)));
    List<RexNode> leftJoinKeys = Lists.newArrayList();
    List<RexNode> rigthJoinKeys = Lists.newArrayList();
    for (OdpsJoinItem.EqualExprs e : equalExprs) {
      leftJoinKeys.add(e.getLeftReference());
      rigthJoinKeys.add(e.getRightReference());
    }

    List<OdpsJoinItem> joinItems = Lists.newArrayList();
    List<RelNode> newInputs = Lists.newArrayList();

    // The join type is copied from the semi join rather than fixed to SEMI.
    OdpsJoinItem joinItem = new OdpsJoinItem(
        MULTI_JOIN_RIGHT,
        semiJoin.getJoinType(),
        semiJoin.getCondition(),
        equalExprs,
        leftFilter,
        rightFilter,
        nonEqualExprs,
        rigthJoinKeys);
    joinItems.add(joinItem);

    newInputs.add(semiJoin.getLeft());
    newInputs.add(semiJoin.getRight());

    // Traits come from the cluster's default trait set, not from the semi join.
    OdpsMultiJoin odpsMultiJoin =
        new OdpsMultiJoin(semiJoin.getCluster(),
            semiJoin.getCluster().traitSet(), leftJoinKeys,
            joinItems, newInputs, semiJoin.getRowType(),
            false, false, null);
    call.transformTo(odpsMultiJoin);
  }

}
