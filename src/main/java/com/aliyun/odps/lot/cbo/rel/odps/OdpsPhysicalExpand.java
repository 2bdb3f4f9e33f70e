/*
 * Physical form of the expand operator, which emits several projected rows for each input row. The
 * nested rule matches a logical expand with no convention. It converts the input to the ODPS
 * convention and calls create, which remaps the input's traits through the expand's field mapping.
 * Identity compares every projection expression by its string form, and the signature XORs those
 * strings' hashes. Cost scales the output rows by the number of projection lists.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Litmus;
import org.apache.calcite.util.Util;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsPhysicalExpand extends OdpsExpand
        implements OdpsRel, OdpsPhysicalIdentifier {

    protected OdpsPhysicalExpand(RelOptCluster cluster,
                                 RelTraitSet traitSet,
                                 RelNode input,
                                 List<List<RexNode>> projects,
                                 RelDataType rowType,
                                 int expandIdIndex) {
        super(cluster, traitSet, input, rowType, projects, expandIdIndex);
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, List<RelNode> inputs) {
        // Keeps the current projections, output row type and expandIdIndex.
        return new OdpsPhysicalExpand(getCluster(), traitSet, inputs.get(0), projects, outputRowType, expandIdIndex);
    }

    public OdpsPhysicalExpand copy(RelTraitSet traitSet, RelNode input,
                                   List<List<RexNode>> projects, RelDataType relDataType) {
        return new OdpsPhysicalExpand(getCluster(), traitSet, input, projects, relDataType, expandIdIndex);
    }

    @Override
    public boolean isValid(Litmus litmus, Context context) {
        return true;
    }

    public static OdpsPhysicalExpand create(RelNode input, List<List<RexNode>> projects,
                                            RelDataType rowType, int expandIdIndex) {
        // The mapping is derived from the input field count and the projection lists. The input's
        // traits are remapped through it, so only traits the expand can preserve carry over.
        Mappings.TargetMapping mapping = OdpsRelOptUtils.getExpandMapping(input.getRowType().getFieldCount(), projects);
        RelTraitSet traitSet = RelTraitSetUtil.apply(input.getTraitSet(), mapping).replace(OdpsRel.CONVENTION);
        return new OdpsPhysicalExpand(input.getCluster(), traitSet, input, projects, rowType, expandIdIndex);
    }

    public static final RelOptRule ODPS_PHYSICAL_EXPAND_RULE = new OdpsPhysicalExpandRule();

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        return TraitTransitionInfo.NONE;
    }

    private static class OdpsPhysicalExpandRule extends RelOptRule {

        private OdpsPhysicalExpandRule() {
            // Matches any OdpsLogicalExpand in Convention.NONE, with any inputs.
            super(operand(
                    OdpsLogicalExpand.class, Convention.NONE, n -> true, any()));
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            OdpsExpand expand = call.rel(0);
            RelNode input = expand.getInput();
            // Asks for the input in the ODPS convention and keeps its other traits.
            RelTraitSet inputTraits = input.getTraitSet().replace(OdpsRel.CONVENTION);
            input = OdpsRelOptRule.convertRequired(input, inputTraits);
            OdpsPhysicalExpand node = OdpsPhysicalExpand.create(
                    input, expand.getProjects(), expand.getRowType(), expand.expandIdIndex);
            call.transformTo(node);
        }
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        if (!(rel instanceof OdpsPhysicalExpand)) {
            return false;
        }

        OdpsPhysicalExpand other = (OdpsPhysicalExpand) rel;
        // Both nodes must have the same number of projection lists. Each list must have the same
        // length, and each expression must print the same string at the same position.
        if (this.getProjects().size() != other.getProjects().size()) {
            return false;
        }
        for (int i = 0; i < getProjects().size(); i++) {
            List<RexNode> otherProj = other.getProjects().get(i);
            List<RexNode> proj = getProjects().get(i);
            if (proj.size() != otherProj.size()) {
                return false;
            }
            for (int j = 0; j < proj.size(); j++) {
                if (otherProj.get(j).toString().compareTo(proj.get(j).toString()) != 0 ) {
                    return false;
                }
            }
        }
        return OdpsRelOptUtils.isIdenticalInputs(this, rel);
    }

    @Override
    public int getSignature(boolean denoise) {
        // XOR makes the result independent of expression order. An expression that appears twice
        // cancels itself: two copies of `$0` contribute 0.
        int hashCode = 0;
        for (List<RexNode> prj : getProjects()) {
            for (RexNode node : prj) {
                hashCode ^= node.toString().hashCode();
            }
        }
        return hashCode;
    }

    @Override public RelOptCost computeSelfCost(RelOptPlanner planner,
                                                RelMetadataQuery mq) {
        // Example: with 1000 input rows and 2 lists of 3 expressions at 1 cycle each, dCpu = 2 × 3
        // × 1000 = 6000.
        double dRows = mq.getRowCount(input);
        double dCpu = 0;
        for (List<RexNode> exps: getProjects()) {
            dCpu += exps.stream().mapToDouble(OdpsRelOptUtils::aggregateCpuCycles).sum() * dRows;
        }
        // Uses the input's average row size, or 100 when that is null, and halves it; 100 gives
        // 50.
        double dMemory = Util.first(mq.getAverageRowSize(input), 100) * 0.5;

        RelOptCostFactory costFactory = planner.getCostFactory();
        // The ODPS cost factory charges one output row per input row per list, so the example
        // above costs 2000 rows. Other factories get only the input row count.
        if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            return ((OdpsRelOptCostImpl.OdpsCostFactory) costFactory).
                    makeCost(dRows * getProjects().size(), dCpu, 0, dMemory, 0);
        } else {
            return costFactory.makeCost(dRows, dCpu, 0);
        }
    }
}
