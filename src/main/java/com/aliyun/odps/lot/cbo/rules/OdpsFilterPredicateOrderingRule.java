/*
 * Reorders the ANDed predicates of a filter into the order orderPredicate computes from the
 * filter's input, then replaces the filter with a copy that holds the reordered, flattened
 * condition.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;

public class OdpsFilterPredicateOrderingRule extends OdpsRelOptRule {

    public static final OdpsFilterPredicateOrderingRule INSTANCE = new OdpsFilterPredicateOrderingRule();

    public OdpsFilterPredicateOrderingRule() {
        super(operand(Filter.class, Convention.NONE, any()), null);
    }

    /**
     * Fires only with two or more conjuncts and when Hive compatible mode is on or
     * odps.sql.udf.strict.mode is false; that setting defaults to true, so by default only Hive
     * compatible mode enables the rule.
     */
    @Override
    public boolean matches(RelOptRuleCall call) {
        Filter filter = call.rel(0);

        boolean isHiveCompatible = OdpsRelContext.getInstance(filter.getCluster()).getConfig().isHiveCompatibleMode();
        boolean isStrictMode = OdpsRelContext.getInstance(filter.getCluster()).getConfig().getBool("odps.sql.udf.strict.mode", true);
        return (RelOptUtil.conjunctions(filter.getCondition()).size() > 1) && (isHiveCompatible || !isStrictMode);
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        Filter filter = call.rel(0);
        List<RexNode> conditions = RelOptUtil.conjunctions(filter.getCondition());
        List<RexNode> reorderedConditions = OdpsRelOptUtils.orderPredicate(conditions, filter.getInput());
        RexBuilder rexBuilder = filter.getInput().getCluster().getRexBuilder();
        RexNode cond = OdpsRexUtil.composeConjunction(rexBuilder, reorderedConditions, false);
        // The input and traits stay the same; only the order of the conjuncts changes.
        RelNode newFilter = filter.copy(filter.getTraitSet(), filter.getInput(), OdpsRelOptUtils.deepFlatten(cond));
        call.transformTo(newFilter);
    }
}
