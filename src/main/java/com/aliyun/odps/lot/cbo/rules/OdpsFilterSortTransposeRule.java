package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.logical.LogicalSort;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

/**
 * Moves a filter below an unbounded sort. A sort with a fetch limit or an offset is excluded because
 * filtering first would change which rows fall within the limit or are skipped.
 */
public class OdpsFilterSortTransposeRule extends OdpsRelOptRule {
    public static final OdpsFilterSortTransposeRule INSTANCE = new OdpsFilterSortTransposeRule();

    private OdpsFilterSortTransposeRule() {
        super(operand(
                Filter.class, Convention.NONE, filter -> true,
                operand(LogicalSort.class, Convention.NONE, input -> input.fetch == null && input.offset == null, any())), "OdpsFilterSortTransposeRule");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        Filter filter = call.rel(0);
        Sort sort = call.rel(1);

        // split into builtin/deterministic predicates (key) and the rest (value)
        Pair<RexNode, RexNode> conditions = OdpsRelOptUtils.extractInterestedPred(
                filter.getCluster(), filter.getCondition(), OdpsRelOptUtils.BUILTIN_AND_DETERMINISTIC_FUNCTION_CHECKER
        );

        // A null remainder means every conjunct qualified, so the original condition is reused
        // whole.
        if (conditions.getValue() == null) {
            // the whole condition can be pushed below the sort
            RelNode newFilter = call.builder().push(sort.getInput()).filter(filter.getCondition()).build();

            Sort newSort = sort.copy(sort.getTraitSet(), newFilter, sort.getCollation(), sort.offset, sort.fetch);
            call.transformTo(newSort);
        } else if (conditions.getKey() != null) {
            RelNode pushedFilter = call.builder().push(sort.getInput()).filter(conditions.getKey()).build();
            RelNode newSort = sort.copy(sort.getTraitSet(), pushedFilter, sort.getCollation(), sort.offset, sort.fetch);
            RelNode topFilter = call.builder().push(newSort).filter(conditions.getValue()).build();
            call.transformTo(topFilter);
        }
    }
}
