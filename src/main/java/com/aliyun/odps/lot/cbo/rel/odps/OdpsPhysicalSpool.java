/*
 * Provides the physical spool operator, which carries a row type, an enforce flag and a consumer
 * count over one input, together with two planner rules. The converter rule turns a logical spool
 * into this node in the physical convention and requires its input in that convention. The
 * propagate rule matches a spool with naive traits over a delivered input subset with non-naive
 * traits. It replaces that spool with a copy that takes on the input's traits. Trait derivation
 * passes the child's traits through unchanged.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalSpool;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.DeriveMode;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.convert.ConverterRule;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.util.Pair;

public class OdpsPhysicalSpool extends Spool implements OdpsRel {
    protected OdpsPhysicalSpool(RelOptCluster cluster, RelTraitSet traits,
                                RelNode input, RelDataType rowType, boolean enforce, int consumers) {
        super(cluster, traits, input, rowType, enforce, consumers);
    }

    @Override
    public RelNode copy(RelTraitSet traitSet, RelNode input) {
        // Reads the row type again from the new input, while enforce and the consumer count are
        // kept.
        return new OdpsPhysicalSpool(getCluster(), traitSet, input,
            input.getRowType(), enforce, consumers);
    }

    public static OdpsPhysicalSpool create(RelNode input, boolean enforce, int consumers) {
        // The spool takes the input's traits as they are; no convention change happens here.
        return new OdpsPhysicalSpool(input.getCluster(), input.getTraitSet(), input,
            input.getRowType(), enforce, consumers);
    }

    public static final RelOptRule ODPS_PHYSICAL_SPOOL_RULE = new OdpsPhysicalSpoolRule();

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        return TraitTransitionInfo.NONE;
    }

    @Override
    public Pair<RelTraitSet, List<RelTraitSet>> deriveTraits(final RelTraitSet childTraits,
                                                             final int childId) {
        // Delivers exactly what the child delivers and asks the same of the child.
        return Pair.of(childTraits, ImmutableList.of(childTraits));
    }

    @Override
    public DeriveMode getDeriveMode() {
        // Derivation runs only while the spool's own traits are naive; once it carries specific
        // traits, it is not derived again.
        if (RelTraitSetUtil.isNaive(traitSet)) {
            return DeriveMode.LEFT_FIRST;
        } else {
            return DeriveMode.PROHIBITED;
        }
    }

    private static class OdpsPhysicalSpoolRule extends ConverterRule {
        private OdpsPhysicalSpoolRule() {
            super(LogicalSpool.class, Convention.NONE, OdpsRel.CONVENTION, "OdpsPhysicalSpoolRule");
        }

        @Override
        public RelNode convert(RelNode rel) {
            Spool spool = (Spool) rel;
            // Starts from the cluster's default trait set, so only the physical convention is
            // requested, not any collation or distribution of the logical node.
            RelTraitSet outTrait = rel.getCluster().traitSet().replace(getOutTrait());
            RelNode input = OdpsRelOptRule.convertRequired(spool.getInput(), outTrait);
            return new OdpsPhysicalSpool(spool.getCluster(), outTrait, input,
                spool.getRowType(), spool.isEnforce(), spool.getConsumers());
        }
    }

    public static final RelOptRule ODPS_SPOOL_PROPAGATE_TRAIT_RULE =
        new OdpsSpoolPropagateTraitRule();
    public static class OdpsSpoolPropagateTraitRule  extends OdpsRelOptRule {
        OdpsSpoolPropagateTraitRule() {
            // The predicates stop the rule from firing on a spool that already has non-naive
            // traits, or on an input subset that is naive or not yet delivered.
            super(operandJ(OdpsPhysicalSpool.class, OdpsRel.CONVENTION,
                (OdpsPhysicalSpool s) -> RelTraitSetUtil.isNaive(s.getTraitSet()),
                operandJ(RelSubset.class, OdpsRel.CONVENTION,
                    (RelSubset rs) -> !RelTraitSetUtil.isNaive(rs.getTraitSet())
                        && rs.isDelivered(), any()), new RelOptRuleOperand[0]));
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            Spool spool = call.rel(0);
            RelNode input = call.rel(1);
            // The copy adopts the input subset's traits, so the spool reports the order or
            // distribution its input delivers.
            call.transformTo(spool.copy(
                input.getTraitSet(),
                input));
        }
    }
}
