/*
 * Prunes the input columns of a not-yet-converted Aggregate by putting a Project under it. The
 * Project keeps the columns the aggregate reads plus the keys gathered from the input's traits.
 * Group set, grouping sets, aggregate arguments, collations and filter arguments are then
 * renumbered through a mapping from old to new column positions. Nothing changes when every input
 * column is already needed.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * 本规则对Aggregate增加了Project Node, 仅保留使用到的列.<br/>
 * 主要作用: <br/>
 * <li> 完成Aggregate上的表列裁剪 </li>
 */
public class OdpsAggregateAddProjectRule extends OdpsRelOptRule {

    public static final OdpsAggregateAddProjectRule INSTANCE = new OdpsAggregateAddProjectRule();

    private OdpsAggregateAddProjectRule() {
        // Fires only on Aggregates in Convention.NONE, with any input.
        super(operand(Aggregate.class, Convention.NONE, any()), "OdpsAggregateAddProjectRule");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        // step 0 : data prepare
        Aggregate aggregate = call.rel(0);
        RelNode input = aggregate.getInput();

        // Column indices the aggregate reads, plus the trait keys of the input so that kept traits
        // still point at projected columns.
        ImmutableBitSet projectBitSet = ImmutableBitSet.of(RelOptUtil.getAllFields(aggregate));
        projectBitSet = projectBitSet.union(OdpsRelOptUtils.gatherTraitKeys(input.getTraitSet()));
        int projectSize = projectBitSet.cardinality();
        // The set holds only input indices, so equal size means every column is kept and a Project
        // would change nothing.
        if (projectSize == input.getRowType().getFieldCount()) {
            return; // nothing to do
        }
        List<AggregateCall> newAggregateCalls = new ArrayList<>();
        List<RexNode> tempExprList = new ArrayList<>();
        List<String> tempFieldNames = new ArrayList<>();
        // Old input index to new position; entries for dropped columns stay 0.
        int[] fieldMapping = new int[input.getRowType().getFieldCount()];
        RexBuilder rexBuilder = call.builder().getRexBuilder();

        int nth = 0;
        // The bit set iterates in ascending order, so kept columns keep their relative order; for
        // 5 input columns with {1,3} used, 1 maps to 0 and 3 maps to 1.
        for (Integer col : projectBitSet) {
            tempExprList.add(rexBuilder.makeInputRef(input, col));
            tempFieldNames.add(input.getRowType().getFieldNames().get(col));
            fieldMapping[col] = nth++;
        }
        RelNode tempProject = call.builder().push(input).project(tempExprList, tempFieldNames).build();

        // calculate new AggregateCalls
        for(AggregateCall aggregateCall : aggregate.getAggCallList()) {
            List<Integer> argList = new ArrayList<>();
            for(Integer arg : aggregateCall.getArgList()) {
                argList.add(fieldMapping[arg]);
            }

            List<OdpsRelFieldCollation> orderKeys = new ArrayList<OdpsRelFieldCollation>();
            // Sort keys inside the aggregate call are renumbered the same way and converted to the
            // ODPS collation type.
            for (RelFieldCollation relFieldCollation : aggregateCall.getCollation()
                    .getFieldCollations()) {
                int index = relFieldCollation.getFieldIndex();
                orderKeys.add(OdpsRelFieldCollation.convert(
                        relFieldCollation.withFieldIndex(fieldMapping[index])
                ));
            }

            // A filterArg that is not positive, such as -1 for no filter, is kept as is; positive
            // indices are remapped.
            int newFilterArg = aggregateCall.filterArg > 0 ?
                    fieldMapping[aggregateCall.filterArg] :  aggregateCall.filterArg;
            newAggregateCalls.add(aggregateCall.copy(argList, newFilterArg, OdpsRelCollations.of(orderKeys)));
        }

        ImmutableBitSet newGroupSet = mapGroupSet(aggregate.getGroupSet(), fieldMapping);
        List<ImmutableBitSet> newGroupingSets = new ArrayList<>();
        for (ImmutableBitSet bitSet : aggregate.getGroupSets()) {
            newGroupingSets.add(mapGroupSet(bitSet, fieldMapping));
        }

        // Traits and aggregate calls keep their order, so only the input and the column numbering
        // change.
        Aggregate newAggregate = aggregate.copy(
                aggregate.getTraitSet(),
                tempProject,
                OdpsLogicalAggregate.hasGroupingSets(aggregate),
                newGroupSet,
                ImmutableList.copyOf(newGroupingSets),
                newAggregateCalls
        );
        call.transformTo(newAggregate);
    }

    /**
     * Translates each index through fieldMapping; with the mapping above, group set {1,3} becomes
     * {0,1}.
     */
    private ImmutableBitSet mapGroupSet(ImmutableBitSet groupSet, int[] fieldMapping) {
        List<Integer> tempGroupSet = new ArrayList<>();
        for(Integer groupby : groupSet) {
            tempGroupSet.add(fieldMapping[groupby]);
        }
        return ImmutableBitSet.of(tempGroupSet);
    }

}
