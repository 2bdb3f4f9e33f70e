/*
 * Rewrites a multi-join holding semi or anti items. Each such right input that is not proven
 * unique over all its columns is replaced by a distinct aggregate over itself. Inputs keep their
 * positions, so input i still pairs with join item i-1 when the multi-join is copied with the new
 * input list.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;

public class SemiJoinAddDistinctRule extends OdpsRelOptRule {

  public static SemiJoinAddDistinctRule INSTANCE = new SemiJoinAddDistinctRule();

  public SemiJoinAddDistinctRule() {
    super(operandJ(OdpsMultiJoin.class, Convention.NONE, OdpsMultiJoin::hasSemiJoin, any()));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsMultiJoin semiJoin = call.rel(0);
    List<RelNode> inputList = semiJoin.getInputs();
    List<OdpsJoinItem> joinItemList = semiJoin.getJoinItems();

    RelNode left = inputList.get(0);
    List<RelNode> newInputList = new ArrayList<>();
    newInputList.add(left);

    for (int i = 1; i < inputList.size(); i++) {
      RelNode right = inputList.get(i);
      OdpsJoinItem joinItem = joinItemList.get(i - 1);
      boolean isSemi = false;
      if (joinItem.getJoinType() == JoinRelType.SEMI || joinItem.getJoinType() == JoinRelType.ANTI) {
        isSemi = true;
      }

      int fieldCountOnRight = right.getRowType().getFieldCount();
      if (fieldCountOnRight == 0) {
        // A right input without fields is kept as it is.
        newInputList.add(right);
      } else {
        // Uniqueness is checked over every right column, not only the join keys; a three-column
        // input gives {0,1,2}.
        ImmutableBitSet rightJoinKeys = ImmutableBitSet.range(fieldCountOnRight);
        RelMetadataQuery mq = call.getMetadataQuery();
        Boolean isUnique = mq.areColumnsUnique(right, rightJoinKeys);
        // Unknown uniqueness (null) is treated as not unique.
        if (isSemi && (isUnique == null || !isUnique)) {
          // Grouping on all columns with no aggregate calls keeps the same columns in the same
          // order, so field references held by the join items stay valid.
          RelNode newRight =
              OdpsLogicalAggregate.create(
                  right,
                  false,
                  rightJoinKeys,
                  ImmutableList.of(rightJoinKeys),
                  ImmutableList.of());
          newInputList.add(newRight);
        } else {
          newInputList.add(right);
        }
      }
    }

    RelNode newSemiJoin = semiJoin.copy(semiJoin.getTraitSet(), newInputList);
    call.transformTo(newSemiJoin);
  }
}
