/*
 * Physical filter for the ODPS convention. The converter rule turns a logical filter into this
 * node. When builtin function reuse is on and the condition repeats calls, it emits a
 * project–filter–project chain instead, so each repeated call is computed once. A second rule
 * rebuilds a filter over an input subset that already delivers specific traits. The trait
 * transition lets parent traits pass straight through to the input, but only when this filter's
 * distribution is ANY. Cost counts output rows and memory only.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.OdpsFilter;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.utils.DuplicateRexCallShuttle;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.lot.cbo.utils.ReplaceRexCallShuttle;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.DeriveMode;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.convert.ConverterRule;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexUtil;

public class OdpsPhysicalFilter extends OdpsFilter implements OdpsRel, OdpsPhysicalIdentifier {

    protected OdpsPhysicalFilter(RelOptCluster cluster, RelTraitSet traits, RelNode child, RexNode condition) {
        this(cluster, traits, child, condition, null);
    }

    protected OdpsPhysicalFilter(RelOptCluster cluster, RelTraitSet traits, RelNode child, RexNode condition, Double selectivity) {
        super(cluster, traits, child, condition, selectivity);
    }

    public static OdpsPhysicalFilter create(final RelNode input, final RexNode condition) {
        return create(input, condition, null);
    }

    public static OdpsPhysicalFilter create(final RelNode input, final RexNode condition, final Double selectivity) {
        final RelOptCluster cluster = input.getCluster();
        final RelTraitSet traitSet;
        // With shuffle removal on, the filter takes over all of the input's traits, such as
        // distribution. Otherwise it carries only the convention.
        if (OdpsRelContext.getInstance(input.getCluster()).getConfig().isShuffleRemoveEnabled()) {
            traitSet = input.getTraitSet().replace(OdpsRel.CONVENTION);
        } else {
            traitSet = cluster.traitSetOf(OdpsRel.CONVENTION);
        }
        return new OdpsPhysicalFilter(cluster, traitSet, input, condition, selectivity);
    }

    @Override
    public Filter copy(RelTraitSet traitSet,
                       RelNode input, RexNode condition) {
        return new OdpsPhysicalFilter(getCluster(), traitSet, input, condition, selectivity);
    }

    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        // A filter that already has a concrete distribution does not pass parent traits down.
        if (getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE)
                .getType() != RelDistribution.Type.ANY) {
            return TraitTransitionInfo.NONE;
        }
        OptimizerConfig config = OdpsRelContext.getInstance(input.getCluster()).getConfig();
        // A non-deterministic condition blocks pass-through unless UDF shuffle removal is enabled.
        if (!config.isUDFShuffleRemoveEnabled() && !OdpsRelOptUtils.isDeterministic(getCondition())) {
            return TraitTransitionInfo.NONE;
        }
        // parentTraits is used both as the one child requirement and as the resulting traits.
        return TraitTransitionInfo.create(TraitTransitionInfo.TransitMode.UNDETERMINED,
                ImmutableList.of(parentTraits), parentTraits);
    }

    @Override
    public RelNode derive(RelTraitSet childTraits, int childId) {
        // The input is converted to childTraits, and the copy takes those same traits.
        OdpsPhysicalFilter filter = (OdpsPhysicalFilter) copy(
                childTraits,
                OdpsRelOptRule.convertRequired(getInput(), childTraits),
                getCondition());
        return filter;
    }

    @Override
    public DeriveMode getDeriveMode() {
        // Deriving is allowed, left input first, only while this filter's trait set is naive.
        if (RelTraitSetUtil.isNaive(traitSet)) {
            return DeriveMode.LEFT_FIRST;
        } else {
            return DeriveMode.PROHIBITED;
        }
    }

    public static final RelOptRule ODPS_PHYSICAL_FILTER_RULE =
            new OdpsPhysicalFilterRule(Convention.NONE, OdpsPhysicalFilter.CONVENTION);

    public static class OdpsPhysicalFilterRule extends ConverterRule {

        public OdpsPhysicalFilterRule(final Convention from,
                                      final Convention to) {
            super(Filter.class, from, to, "OdpsPhysicalFilterRule");
        }

        @Override
        public RelNode convert(final RelNode rel) {
            // The rule matches any Filter, but the cast requires an OdpsFilter and throws
            // ClassCastException otherwise.
            final OdpsFilter filter = (OdpsFilter) rel;
            RelNode input = filter.getInput();
            RexBuilder rexBuilder = filter.getCluster().getRexBuilder();

            // The traits required of the input depend on the non-deterministic functions in the
            // condition.
            RelTraitSet traitSet =
                RelTraitSetUtil.getRequiredTraitForNonDeterministicFunction(filter.getCondition(), input);
            input = OdpsRelOptRule.convertRequired(input, traitSet);

            OptimizerConfig config = OdpsRelContext.getInstance(input.getCluster()).getConfig();
            if (config.enableBuiltinFunctionReuse()) {
                DuplicateRexCallShuttle dupRexCallShuttle =
                        new DuplicateRexCallShuttle(config);

                // AND conjunctions are split into separate conjuncts so repeated calls can be
                // found across them.
                List<RexNode> exprs =
                        RexUtil.flattenAnd(ImmutableList.of(filter.getCondition()));

                dupRexCallShuttle.apply(exprs);
                if (dupRexCallShuttle.needReuse()) {
                    // Each reused call becomes a leading column c0..c(size-1), and the original
                    // input columns follow. Example: 2 reused calls over 3 input columns give 5
                    // columns, with the originals at indices 2–4.
                    List<RexNode> bottomProjects = Lists.newArrayList(
                            dupRexCallShuttle.getReplaceableCalls().values().iterator());
                    int size = bottomProjects.size();

                    RelDataTypeFactory.FieldInfoBuilder typeBuilder = rexBuilder.getTypeFactory().builder();
                    for (int i = 0; i < size; i++) {
                        typeBuilder.add("c" + i, bottomProjects.get(i).getType());
                    }

                    for (int i = 0; i < input.getRowType().getFieldCount(); i++) {
                        RelDataTypeField field = input.getRowType().getFieldList().get(i);
                        bottomProjects.add(rexBuilder.makeInputRef(field.getType(), i));
                        typeBuilder.add(field.getName(), field.getType());
                    }
                    RelDataType bottomType = typeBuilder.build();
                    RelNode bottomProject = OdpsPhysicalProject.create(input, bottomProjects, bottomType);

                    // Rewrites the conjuncts so that each reused call becomes a reference into the
                    // bottom project.
                    ReplaceRexCallShuttle replaceRexCallShuttle =
                            new ReplaceRexCallShuttle(rexBuilder, bottomProjects);
                    RexNode newConditions = OdpsRexUtil.composeConjunction(rexBuilder,
                            replaceRexCallShuttle.apply(exprs), false);

                    // No predicates are assumed, and unknown is treated as false, which matches
                    // filter semantics where null rows are dropped.
                    RexSimplify simplifier = new RexSimplify(rexBuilder,
                            RelOptPredicateList.EMPTY, input.getCluster().getPlanner().getExecutor());
                    newConditions = simplifier.simplifyUnknownAsFalse(newConditions);

                    // This filter is built without the original selectivity.
                    RelNode newFilter = OdpsPhysicalFilter.create(
                            OdpsRelOptRule.convertRequired(bottomProject, OdpsRel.CONVENTION), newConditions);

                    List<RexNode> topProjects = Lists.newArrayList();
                    // Shifts each reference by size to recover the original columns; in the
                    // example these are indices 2, 3 and 4. The top project restores the input's
                    // row type.
                    for (int i = 0; i < input.getRowType().getFieldCount(); i++) {
                        topProjects.add(rexBuilder.makeInputRef(input.getRowType().getFieldList().get(i).getType(), i + size));
                    }

                    RelNode topProject = OdpsPhysicalProject.create(newFilter, topProjects, input.getRowType());

                    return topProject;
                }
            }

            // The default path keeps the condition and selectivity as they are.
            return new OdpsPhysicalFilter(rel.getCluster(), traitSet, input, filter.getCondition(), filter.getSelectivity());
        }

    }

    public static final RelOptRule ODPS_FILTER_PROPAGATE_TRAIT_RULE =
            new OdpsFilterPropagateTraitRule();

    public static class OdpsFilterPropagateTraitRule extends OdpsRelOptRule {

        public OdpsFilterPropagateTraitRule() {
            // Fires on a naive ODPS filter whose input subset is non-naive and already delivered.
            super(operandJ(Filter.class, OdpsRel.CONVENTION, n -> RelTraitSetUtil.isNaive(n.getTraitSet()),
                    operandJ(RelSubset.class, OdpsRel.CONVENTION,
                            n -> !RelTraitSetUtil.isNaive(n.getTraitSet()) && n.isDelivered(), any())));
        }

        @Override
        public boolean matches(RelOptRuleCall call) {
            RelTraitSet filterTraits = call.rel(0).getTraitSet();
            RelTraitSet inputTraits = call.rel(1).getTraitSet();
            // Skips the rewrite when the filter's traits already satisfy the input's.
            return !filterTraits.satisfies(inputTraits);
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            OdpsPhysicalFilter filter = call.rel(0);
            RelNode input = call.rel(1);
            // create decides from config whether the new filter inherits the subset's traits.
            call.transformTo(OdpsPhysicalFilter.create(input, filter.getCondition(), filter.selectivity));
        }
    }

    @Override
    public int getSignature(boolean denoise) {
        // denoise selects OdpsRelOptUtils.denoisedSignature; otherwise the hash of the condition
        // string is used.
        return denoise ? OdpsRelOptUtils.denoisedSignature(condition) : condition.toString().hashCode();
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        if (rel instanceof OdpsPhysicalFilter && this.getCondition().toString()
                .equals(((OdpsPhysicalFilter) rel).getCondition().toString())) {
            return OdpsRelOptUtils.isIdenticalInputs(this, rel);
        }
        return false;
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        double dCpu = 0;
        double dIo = 0;
        // CPU and IO are zero; memory comes from the input row type, and rows are this filter's
        // output count.
        double dMemory = OdpsRelMdUtils.baseMemoryCost(input.getRowType());

        RelOptCostFactory costFactory = planner.getCostFactory();
        if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            return ((OdpsRelOptCostImpl.OdpsCostFactory) costFactory).
                    makeCost(mq.getRowCount(this), dCpu, dIo, dMemory, 0);
        } else {
            // Factories other than the ODPS one fold memory into the IO term.
            return costFactory.makeCost(mq.getRowCount(this), dCpu, dIo + dMemory);
        }
    }
}
