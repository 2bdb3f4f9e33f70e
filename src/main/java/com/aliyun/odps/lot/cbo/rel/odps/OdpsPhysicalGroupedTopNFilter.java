/*
 * Converts a logical window limit filter into a physical grouped top-N filter node that keeps the
 * same group description over a single input. The converter rule first converts the input to the
 * physical convention, then builds the node with the logical node's traits moved to that
 * convention. Once in the plan, the node costs itself from row counts and tells the planner how a
 * parent's trait request relates to its input. Its identity check and signature both use the
 * group, so duplicate nodes over identical inputs can be recognized.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.convert.ConverterRule;
import org.apache.calcite.rel.metadata.RelMetadataQuery;

public class OdpsPhysicalGroupedTopNFilter extends SingleRel implements OdpsRel, OdpsPhysicalIdentifier {
    /**
     * Group description taken from the logical filter; equality, signature, explain output and the
     * distribution check in getTransitionInfo all read it.
     */
    private final OdpsLogicalWindowLimitFilter.Group group;

    protected OdpsPhysicalGroupedTopNFilter(RelOptCluster cluster, RelTraitSet traitSet,
                                            RelNode child, OdpsLogicalWindowLimitFilter.Group group) {
        super(cluster, traitSet, child);
        this.group = group;
    }

    public static OdpsPhysicalGroupedTopNFilter create(RelNode input, RelTraitSet traits,
                                                       OdpsLogicalWindowLimitFilter.Group group) {
        return new OdpsPhysicalGroupedTopNFilter(input.getCluster(), traits, input, group);
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        return create(inputs.get(0), traitSet, group);
    }

    public OdpsLogicalWindowLimitFilter.Group getGroup() {
        return group;
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        // Rows are this node's own estimated output, CPU is one unit per input row, and memory is
        // counted as zero.
        double rowCount = mq.getRowCount(this);
        double dCpu = mq.getRowCount(input);
        double dMemory = 0;

        RelOptCostFactory costFactory = planner.getCostFactory();
        // The ODPS cost factory takes IO and network components as well, both passed as zero here;
        // any other factory gets the three-argument form.
        if(costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            return ((OdpsRelOptCostImpl.OdpsCostFactory)costFactory).makeCost(rowCount, dCpu, 0, dMemory, 0);
        } else {
            return costFactory.makeCost(rowCount, dCpu, dMemory);
        }
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet trait) {
        // A concrete requested distribution whose keys all lie within the group keys returns NONE.
        // For example, group keys {0,1} with hash keys [1] returns NONE, while hash keys [2] does
        // not, because rows of one group could then be split by a non-group column.
        RelDistribution dist = trait.getTrait(RelDistributionTraitDef.INSTANCE);
        if (dist != null && dist.getType() != RelDistribution.Type.ANY && group.keys.asList().containsAll(dist.getKeys())) {
            return TraitTransitionInfo.NONE;
        }
        // Otherwise the mode is undetermined, with the requested traits given as a one-element
        // list and the same traits with an empty collation.
        return TraitTransitionInfo.create(TraitTransitionInfo.TransitMode.UNDETERMINED, ImmutableList.of(trait),
                trait.replace(OdpsRelCollations.EMPTY));
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        // The exact class comparison keeps subclasses from matching. Inputs are compared by the
        // shared helper rather than by reference.
        return rel != null &&
                rel.getClass() == getClass() &&
                this.group.equals(((OdpsPhysicalGroupedTopNFilter)rel).group) &&
                OdpsRelOptUtils.isIdenticalInputs(this, rel);
    }

    @Override
    public int getSignature(boolean denoise) {
        // Only the class name and the group enter the signature, so nodes that differ only in
        // their inputs share it.
        return OdpsPhysicalGroupedTopNFilter.class.getSimpleName().hashCode() * 31 + this.group.hashCode();
    }

    @Override
    public RelWriter explainTerms(RelWriter pw) {
        // The group's terms are written after the standard input terms.
        return group.explainTerms(super.explainTerms(pw));
    }

    public static final WindowLimitFilterConverterRule ODPS_PHYSICAL_GROUPED_TOPN_RULE =
            new WindowLimitFilterConverterRule();

    public static class WindowLimitFilterConverterRule extends ConverterRule {
        WindowLimitFilterConverterRule() {
            super(OdpsLogicalWindowLimitFilter.class, Convention.NONE,
                    OdpsRel.CONVENTION, "ConverterOfWindowLimitFilter");
        }

        @Override
        public RelNode convert(RelNode rel) {
            OdpsLogicalWindowLimitFilter filter = (OdpsLogicalWindowLimitFilter)rel;
            // The input is converted to the physical convention first, so the new node sits over a
            // physical child.
            RelNode input = OdpsRelOptRule.convertRequired(filter.getInput(), getOutTrait());
            // The logical node's traits are kept except for the convention, which becomes the
            // rule's output convention.
            return OdpsPhysicalGroupedTopNFilter.create(input, filter.getTraitSet().replace(getOutTrait()),
                    filter.getGroup());
        }
    }
}
