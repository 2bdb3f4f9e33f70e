/*
 * Pulls a Filter out from under the left input of a logical semi or anti join and reapplies it
 * above the rebuilt join. A semi or anti join outputs only its left rows with the left row type,
 * so the filter condition refers to the same fields after the move. The join keeps its right
 * input, condition and join-specific settings, and its left input becomes the filter's input.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;

public class OdpsSemiJoinFilterTransposeRule extends OdpsRelOptRule {
    public static final OdpsSemiJoinFilterTransposeRule INSTANCE =
            new OdpsSemiJoinFilterTransposeRule();

    private OdpsSemiJoinFilterTransposeRule() {
        // The single child operand binds the join's left input, which must be a logical Filter;
        // the join's right input is not constrained.
        super(
                operand(Join.class, Convention.NONE,
                        rel -> OdpsRelOptUtils.isSemiOrAntiJoin(rel),
                        some(operand(Filter.class, Convention.NONE, any()))),
                "OdpsSemiJoinFilterTransposeRule");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        Join semiJoin = call.rel(0);
        Filter filter = call.rel(1);
        RelNode newSemiJoin;
        // The ODPS semi join is rebuilt with its key lists, semi-join type and skew information
        // copied over; the left keys remain valid because the filter does not change the left row
        // type.
        if (semiJoin instanceof LogicalOdpsSemiJoin) {
            newSemiJoin = LogicalOdpsSemiJoin.create(
                    filter.getInput(),
                    semiJoin.getRight(),
                    semiJoin.getCondition(),
                    ((LogicalOdpsSemiJoin) semiJoin).getLeftKeys(),
                    ((LogicalOdpsSemiJoin) semiJoin).getRightKeys(),
                    ((LogicalOdpsSemiJoin) semiJoin).getSemiJoinType(),
                    ((LogicalOdpsSemiJoin) semiJoin).getSkewInfos());
        } else {
            // Any join reaching this branch must be a LogicalMapJoin, since it is cast to read its
            // prime setting.
            newSemiJoin = LogicalMapJoin.create(filter.getInput(),
                    semiJoin.getRight(),
                    semiJoin.getCondition(),
                    semiJoin.getJoinType(),
                    ((LogicalMapJoin) semiJoin).getPrime());
        }

        // The builder reapplies the original condition unchanged on top of the new join.
        RelNode newFilter = call.builder().push(newSemiJoin).filter(filter.getCondition()).build();
        call.transformTo(newFilter);
    }
}
