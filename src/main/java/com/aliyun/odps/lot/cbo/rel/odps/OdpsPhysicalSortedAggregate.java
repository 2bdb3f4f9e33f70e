/*
 * Builds and costs a sort-based physical aggregate for the optimizer. Every public factory and
 * copy ends in the private create method. That method converts the input to the physical
 * convention when needed and derives the delivered traits from the aggregate. It also drops any
 * collation when the node is a hash-aggregate candidate. The candidate flag and the optional flag
 * are fixed at construction. copy keeps the candidate flag but resets optional to false unless the
 * three-argument copy is used.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

public class OdpsPhysicalSortedAggregate extends OdpsPhysicalAbstractAggregate {

    /**
     * When true, create clears the delivered collation, so the node promises no order to its
     * parent.
     */
    private final boolean hashAggregateCandidate;

    /**
     * Only the three-argument copy can set this; every other factory path passes false.
     */
    private final boolean isOptional;

    /**
     * Creates an OdpsPhysicalSortedAggregate.
     *
     * @param traitSet traits delivered by this aggregate
     * @param agg original aggregate
     * @param input input relational expression
     * @param hashAggregateCandidate marked as a candidate of hash aggregate
     */
    protected OdpsPhysicalSortedAggregate(RelTraitSet traitSet, AbstractAggregate agg, RelNode input,
                                          boolean hashAggregateCandidate) {
        this(traitSet, agg, input, hashAggregateCandidate, false);
    }

    protected OdpsPhysicalSortedAggregate(RelTraitSet traitSet, AbstractAggregate agg, RelNode input,
                                          boolean hashAggregateCandidate, boolean isOptional) {
        super(traitSet, agg, input);
        this.hashAggregateCandidate = hashAggregateCandidate;
        this.isOptional = isOptional;
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        double dInputRows = mq.getRowCount(input);
        double dMemory = OdpsRelMdUtils.baseMemoryCost(input.getRowType());
        // CPU is the number of aggregate calls times the input rows, e.g. 3 calls over 1000 rows
        // give 3000; an aggregate with no calls costs zero CPU.
        double dCpu = aggCalls.size() * dInputRows;
        double dIo = 0D;
        RelOptCostFactory costFactory = planner.getCostFactory();
        if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            return ((OdpsRelOptCostImpl.OdpsCostFactory)costFactory).makeCost(dInputRows, dCpu, dIo, dMemory, 0D);
        } else {
            return costFactory.makeCost(dInputRows, dCpu, dIo);
        }
    }

    public static OdpsPhysicalSortedAggregate create(AbstractAggregate agg) {
        // Uses the aggregate's own input, with both flags false.
        return create(agg, agg.getInput(), false);
    }

    public static OdpsPhysicalSortedAggregate create(AbstractAggregate agg, RelNode input) {
        return create(agg, input, false);
    }

    public static OdpsPhysicalSortedAggregate create(AbstractAggregate agg, RelNode input,
                                                     boolean hashAggregateCandidate) {
        return create(agg, input, hashAggregateCandidate, false);
    }

    private static OdpsPhysicalSortedAggregate create(AbstractAggregate agg, RelNode input,
                                                      boolean hashAggregateCandidate, boolean isOptional) {
        RelTraitSet inputTraits = input.getTraitSet();
        // replace returns the same instance when the convention already matches, so this identity
        // check skips a needless changeTraits call.
        RelTraitSet replaced = inputTraits.replace(CONVENTION);
        if (replaced != inputTraits) {
            input = agg.getCluster().getPlanner().changeTraits(input, replaced);
        }
        // The delivered traits are derived from the aggregate and the input's physical traits; the
        // changed input itself is not consulted.
        RelTraitSet delivered = deliveredTraitOf(agg, replaced);
        if (hashAggregateCandidate) {
            // A hash-aggregate candidate must not promise ordering, because a hash implementation
            // produces none.
            delivered = delivered.replace(RelCollations.EMPTY);
        }
        return new OdpsPhysicalSortedAggregate(delivered, agg, input, hashAggregateCandidate, isOptional);
    }

    @Override
    public AbstractAggregate impl(AbstractAggregate agg) {
        // Builds a fresh sorted aggregate from the given aggregate and its input, with both flags
        // false.
        return create(agg);
    }

    @Override
    public AbstractAggregate copy(RelNode input) {
        return create(this, input, hashAggregateCandidate);
    }

    public OdpsPhysicalSortedAggregate copy(RelNode input, boolean hashAggregateCandidate) {
        return create(this, input, hashAggregateCandidate);
    }

    public OdpsPhysicalSortedAggregate copy(RelNode input, boolean hashAggregateCandidate, boolean isOptional) {
        return create(this, input, hashAggregateCandidate, isOptional);
    }

    public boolean hashAggregateCandidate() {
        return hashAggregateCandidate;
    }

    public boolean isOptional() {
        return isOptional;
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        return getTransitionInfoInternal(parentTraits, true);
    }
}
