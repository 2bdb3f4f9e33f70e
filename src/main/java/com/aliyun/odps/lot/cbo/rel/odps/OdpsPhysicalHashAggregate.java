/*
 * Implements a hash-based physical aggregate and its cost model, plus helpers that test whether an
 * input's collation or distribution already suits the grouping. Construction moves the input to
 * the physical convention and computes the output traits from the aggregate and those input
 * traits. During trait derivation, an input already distributed on the group keys yields no new
 * node, a suitably sorted input yields a sorted aggregate instead, and otherwise a hash aggregate
 * with the derived traits is built. A planner rule starts this derivation when a naive-trait hash
 * aggregate sits on a delivered input subset whose traits are not naive.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelTrait;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import java.util.List;

import org.apache.calcite.plan.DeriveMode;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.PhysicalNode;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsPhysicalHashAggregate extends OdpsPhysicalAbstractAggregate implements PhysicalNode {
    /**
     * Upper bound on the groups assumed to fit in the in-memory table per worker; groups beyond it
     * are costed as spilled IO.
     */
    public static final int CACHE_ROWS_LIMIT = 100000;

    protected OdpsPhysicalHashAggregate(RelTraitSet traitSet, AbstractAggregate agg, RelNode input) {
        super(traitSet, agg, input);
    }

    public static OdpsPhysicalHashAggregate create(AbstractAggregate agg) {
        return create(agg, agg.getInput());
    }

    public static OdpsPhysicalHashAggregate create(AbstractAggregate agg, RelNode input) {
        RelTraitSet traitSet = input.getTraitSet();
        RelTraitSet replaced = traitSet.replace(CONVENTION);
        // replace gives back the same set when the convention already matches, so the planner is
        // asked to convert only when it changed.
        if(replaced != traitSet) {
            input = input.getCluster().getPlanner().changeTraits(input, replaced);
        }
        RelTraitSet outTraits = deliveredTraitOf(agg, replaced);
        return new OdpsPhysicalHashAggregate(outTraits, agg, input);
    }

    @Override
    public OdpsPhysicalHashAggregate impl(AbstractAggregate agg) {
        return create(agg, agg.getInput());
    }

    @Override
    public AbstractAggregate copy(RelNode input) {
        return create(this, input);
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        double dInputRows = mq.getRowCount(input);
        // Each input row costs one unit per aggregate call, counting at least one call so that
        // pure grouping still costs. For example, 3 calls over 1,000 rows gives 3,000.
        double dCpu = Math.max(aggCalls.size(), 1) * dInputRows * 1.0;
        // Groups per worker are the estimated output rows divided by the guessed parallelism.
        double dGroups = mq.getRowCount(this) / OdpsRelOptUtils.guessParallelism(this);
        double cacheRows = Math.min(dGroups, CACHE_ROWS_LIMIT);

        double cacheEntrySize = 4;
        // Memory is the base cost of the input row type plus 4 units per call per cached group.
        // For example, 2 calls with 100,000 cached groups adds 800,000.
        double dMemory = OdpsRelMdUtils.baseMemoryCost(input.getRowType()) +
                aggCalls.size() * cacheRows * cacheEntrySize;
        double dIo = 0;
        // Spill IO applies only when the groups exceed the cache and this is the last stage: the
        // overflow times the entry size, doubled twice. For example, 150,000 groups gives 50,000 *
        // 4 * 2 * 2 = 800,000.
        if(dGroups > cacheRows) {
            if(isLastStage()) {
                dIo = (dGroups - cacheRows) * cacheEntrySize * 2 * 2;
            }
        }

        RelOptCostFactory costFactory = planner.getCostFactory();
        if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            return ((OdpsRelOptCostImpl.OdpsCostFactory)costFactory).makeCost(mq.getRowCount(this).doubleValue(), dCpu, dIo, dMemory, 0);
        } else {
            return costFactory.makeCost(mq.getRowCount(this), dCpu, dIo);
        }
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        return getTransitionInfoInternal(parentTraits, false);
    }

    @Override
    public DeriveMode getDeriveMode() {
        // Derivation from the child, left input first, is allowed only while this node still has
        // naive traits.
        if (RelTraitSetUtil.isNaive(getTraitSet())) {
            return DeriveMode.LEFT_FIRST;
        }
        return DeriveMode.PROHIBITED;
    }

    @Override
    public RelNode derive(RelTraitSet ts, int childId) {
        assert childId == 0;
        // When the child's traits already place each group's rows together, derivation returns
        // null and no alternative is added.
        if(distributionSatisfies(this, ts)) {
            return null;
        }
        boolean sorted = isSorted(ts);
        // A child sorted on the group keys is served by a sorted aggregate over the child
        // converted to those traits.
        if(sorted) {
            RelNode input = getCluster().getPlanner().changeTraits(getInput(), ts);
            return OdpsPhysicalSortedAggregate.create(this, input);
        }

        RelTraitSet delivered = deliveredTraitOf(this, ts);
        // A naive derived trait set would add nothing over this node, so null is returned.
        if(RelTraitSetUtil.isNaive(delivered)) {
            return null;
        }
        RelNode input = getCluster().getPlanner().changeTraits(getInput(), ts);
        return new OdpsPhysicalHashAggregate(delivered, this, input);
    }

    private boolean isSorted(RelTraitSet ts) {
        // The sorted form is ruled out by having no group keys, a distinct call or a required
        // collation; otherwise it depends on whether the collation covers the group keys.
        if(getGroupCount() == 0) {
            return false;
        }
        if(hasDistinct() || requiredCollation() != null) {
            return false;
        }
        return collationSatisfies(this, ts);
    }

    public static final RelOptRule ODPS_AGG_PROPAGATE_TRAIT_RULE =
            new OdpsAggregatePropagateTraitRule();

    public static class OdpsAggregatePropagateTraitRule extends OdpsRelOptRule {
        public OdpsAggregatePropagateTraitRule() {
            // Matches a naive-trait hash aggregate whose input subset is delivered and has traits
            // that are not naive.
            super(operandJ(OdpsPhysicalHashAggregate.class, OdpsRel.CONVENTION,
                    n -> RelTraitSetUtil.isNaive(n.getTraitSet()),
                    operandJ(RelSubset.class, OdpsRel.CONVENTION,
                            n -> !RelTraitSetUtil.isNaive(n.getTraitSet()) && n.isDelivered(),
                            any())));
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            OdpsPhysicalHashAggregate agg = call.rel(0);
            RelNode input = call.rel(1);
            // Derivation is given the subset's traits as child 0; a null result registers nothing.
            RelNode derive = agg.derive(input.getTraitSet(), 0);
            if (derive != null) {
                call.transformTo(derive);
            }
        }
    }

    /**
     * Walks the leading collation fields and adds each group key, or its equivalence set when the
     * trait records one, to a covered set. It stops at the first field that is neither a group key
     * nor equivalent to one, and returns true when every group key is covered. For example, group
     * {0,2} with collation [2,0] passes, while collation [1,0] with no equivalents stops at field
     * 1 and fails.
     */
    public static boolean collationSatisfies(AbstractAggregate agg, RelTraitSet ts) {
        RelCollation col = ts.getTrait(RelCollationTraitDef.INSTANCE);
        ImmutableBitSet.Builder covered = ImmutableBitSet.builder();
        ImmutableBitSet groupSet = agg.getGroupSet();

        OdpsRelTrait odpsTrait = col instanceof OdpsRelTrait ? (OdpsRelTrait) col : null;
        List<RelFieldCollation> fieldCollations = col.getFieldCollations();
        for (RelFieldCollation field : fieldCollations) {
            int key = field.getFieldIndex();
            ImmutableBitSet equivSet = odpsTrait == null ? null : odpsTrait.getEquivalents(key);
            if (groupSet.get(key)) {
                if (equivSet != null) {
                    covered.addAll(equivSet);
                } else {
                    covered.set(key);
                }
            } else {
                if (equivSet == null || equivSet.intersect(groupSet).isEmpty()) {
                    break;
                } else {
                    covered.addAll(equivSet);
                }
            }
        }
        ImmutableBitSet allCovered = covered.build();
        return allCovered.contains(groupSet);
    }

    /**
     * ANY never satisfies, and SINGLETON always does because every row is together. A hash
     * distribution flagged as a join hasher is rejected. Otherwise each distribution key must be a
     * group key or have an equivalent that is: group {0,1} with hash keys [1] is true, and keys
     * [2] are true only if 2's equivalents meet {0,1}.
     */
    public static boolean distributionSatisfies(AbstractAggregate agg, RelTraitSet ts) {
        RelDistribution dist = ts.getTrait(RelDistributionTraitDef.INSTANCE);
        if (dist.getType() == RelDistribution.Type.ANY) {
            return false;
        }
        if (dist.getType() == RelDistribution.Type.SINGLETON) {
            return true;
        }
        if (dist instanceof RelHashDistribution) {
            RelHashDistribution hashDist = (RelHashDistribution) dist;
            if(hashDist.isJoinHasher()) {
                return false;
            }
        }
        ImmutableBitSet groupSet = agg.getGroupSet();
        List<Integer> keys = dist.getKeys();
        OdpsRelTrait odpsTrait = dist instanceof OdpsRelTrait ? (OdpsRelTrait) dist : null;
        for (Integer key : keys) {
            if (groupSet.get(key)) {
                continue;
            }
            if (odpsTrait != null) {
                ImmutableBitSet equivalents = odpsTrait.getEquivalents(key);
                if (equivalents != null && !equivalents.intersect(groupSet).isEmpty()) {
                    continue;
                }
            }
            return false;
        }
        return true;
    }
}
