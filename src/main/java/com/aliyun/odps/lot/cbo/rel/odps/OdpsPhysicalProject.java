/*
 * A physical projection node plus two planner rules that produce it. OdpsPhysicalProjectRule turns
 * a Project in Convention.NONE into one physical project, or into two when DuplicateRexCallShuttle
 * finds calls that should be reused. In the two-project case, a bottom project computes the shared
 * values and a top project reads them. OdpsProjectPropagateTraitRule rebuilds a naive physical
 * project over a delivered input subset, so that it picks up traits mapped from that input. The
 * node itself maps traits between parent and child in getTransitionInfo and derive, prices itself
 * in computeSelfCost and compares itself by the text of its expressions.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.core.OdpsProject;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.utils.DuplicateRexCallShuttle;
import com.aliyun.odps.lot.cbo.utils.ReplaceRexCallShuttle;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.DeriveMode;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.validate.SqlValidatorUtil;
import org.apache.calcite.util.Litmus;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsPhysicalProject extends OdpsProject implements OdpsRel, OdpsPhysicalIdentifier {

    protected OdpsPhysicalProject(RelOptCluster cluster, RelTraitSet traitSet, RelNode input,
                                  List<? extends RexNode> projects, RelDataType rowType,
                                  Map<Integer, FieldNode> nestedColumnPaths) {
        super(cluster, traitSet, input, projects, rowType, nestedColumnPaths);
    }

    @Override
    public OdpsPhysicalProject copy(RelTraitSet traitSet, RelNode input, List<RexNode> projects, RelDataType relDataType) {
        return new OdpsPhysicalProject(getCluster(), traitSet, input, projects, relDataType, nestedColumnPaths);
    }

    @Override
    public boolean isValid(Litmus litmus, RelNode.Context context) {
        return true;
    }

    public static OdpsPhysicalProject create(
            final RelNode input,
            final List<? extends RexNode> projects,
            List<String> fieldNames) {
        final RelOptCluster cluster = input.getCluster();
        // The row type is derived from the expressions and the given names, with the validator
        // suggester supplying unique names. It then goes to the overload that also computes
        // traits.
        final RelDataType rowType =
                RexUtil.createStructType(
                        cluster.getTypeFactory(), projects, fieldNames,
                        SqlValidatorUtil.F_SUGGESTER);
        return create(input, projects, rowType);
    }

    public static OdpsPhysicalProject create(RelNode input, List<? extends RexNode> projects, RelDataType rowType) {
        return create(input, projects, rowType, null);
    }

    public static OdpsPhysicalProject create(RelNode input, List<? extends RexNode> projects, RelDataType rowType, Map<Integer, FieldNode> nestedColumnPaths) {
        // The output traits are the input's traits mapped through the projection onto output
        // fields, with the convention then set to the ODPS one. This overload is the one the rules
        // below use.
        Mappings.TargetMapping mapping = OdpsRelOptUtils.getMappingConsideringMonotony(input.getRowType().getFieldCount(), projects);
        RelTraitSet traitSet = RelTraitSetUtil.apply(input.getTraitSet(), mapping).replace(OdpsRel.CONVENTION);

        return new OdpsPhysicalProject(input.getCluster(), traitSet, input, projects, rowType, nestedColumnPaths);
    }

    public static OdpsPhysicalProject create(RelNode input, List<? extends RexNode> projects, RelTraitSet traits, RelDataType rowType) {
        // Uses the given traits exactly as passed, with no mapping and no nested column paths.
        return new OdpsPhysicalProject(input.getCluster(), traits, input, projects, rowType, null);
    }

    public static final RelOptRule ODPS_PHYSICAL_PROJECT_RULE = new OdpsPhysicalProjectRule();


    @Override
    public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
        // Only a project whose own distribution is ANY can pass a parent's distribution
        // requirement down; a project that already has a concrete distribution reports NONE.
        if (getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType() != RelDistribution.Type.ANY) {
            return TraitTransitionInfo.NONE;
        }
        RelDistribution distribution = parentTraits.getTrait(RelDistributionTraitDef.INSTANCE);
        if (distribution != null && distribution.getType() != RelDistribution.Type.ANY) {
            OptimizerConfig config = OdpsRelContext.getInstance(input.getCluster()).getConfig();
            // Unless the config enables UDF shuffle removal, a single non-deterministic projection
            // expression is enough to refuse the transition.
            if (!config.isUDFShuffleRemoveEnabled()) {
                for (RexNode rexNode : getProjects()) {
                    if (!OdpsRelOptUtils.isDeterministic(rexNode)) {
                        return TraitTransitionInfo.NONE;
                    }
                }
            }
            // The input-to-output mapping is inverted, so the parent's traits, which refer to
            // output fields, are translated onto input fields. If the mapped distribution ends up
            // ANY, the requirement cannot be expressed on the input and NONE is returned.
            Mappings.TargetMapping mapping = getPartialMapping(input.getRowType().getFieldCount(),
                    getProjects()).inverse();
            RelTraitSet newTraitSet = RelTraitSetUtil.applyStrict(parentTraits, mapping);
            RelDistribution newDistribution = newTraitSet.getTrait(RelDistributionTraitDef.INSTANCE);
            if (newDistribution.getType() == RelDistribution.Type.ANY) {
                return TraitTransitionInfo.NONE;
            }
            // The mode starts as TRANSPARENT and becomes UNDETERMINED when the project narrows
            // rows, either through a smaller average row size or through fewer fields. For
            // example, three output fields over a five-field input give UNDETERMINED even if the
            // row sizes match.
            TraitTransitionInfo.TransitMode transitMode = TraitTransitionInfo.TransitMode.TRANSPARENT;

            RelMetadataQuery mq = getCluster().getMetadataQuery();
            double rowSize = mq.getAverageRowSize(this);
            double inputRowSize = mq.getAverageRowSize(input);
            if (rowSize < inputRowSize
                    || getRowType().getFieldCount() < input.getRowType().getFieldCount()) {
                transitMode = TraitTransitionInfo.TransitMode.UNDETERMINED;
            }
            return TraitTransitionInfo.create(transitMode, ImmutableList.of(newTraitSet),
                    parentTraits);
        }
        return TraitTransitionInfo.NONE;
    }

    @Override
    public RelNode derive(RelTraitSet childTraits, int childId) {
        // The child's delivered traits are mapped onto output fields. If the result equals the
        // current trait set, there is nothing new to derive, and null is returned.
        Mappings.TargetMapping mapping = OdpsRelOptUtils.getMapping(input.getRowType().getFieldCount(), getProjects());
        RelTraitSet traitSet = RelTraitSetUtil.apply(childTraits, mapping);
        if (traitSet.equals(getTraitSet())) {
            return null;
        }
        RelDistribution distribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
        RelCollation collation = traitSet.getTrait(RelCollationTraitDef.INSTANCE);
        // Parts that do not survive the mapping are relaxed before being required from the input:
        // the distribution becomes ANY and an empty collation becomes EMPTY. This keeps the input
        // from being asked for traits this project cannot expose.
        if (distribution.getType() == RelDistribution.Type.ANY) {
            childTraits = childTraits.replace(OdpsRelDistributions.ANY);
        }
        if (collation.getFieldCollations().isEmpty()) {
            childTraits = childTraits.replace(OdpsRelCollations.EMPTY);
        }
        return new OdpsPhysicalProject(input.getCluster(), traitSet, OdpsRelOptRule.convertRequired(input, childTraits), getProjects(), rowType, nestedColumnPaths);
    }

    @Override
    public DeriveMode getDeriveMode() {
        // Derivation is allowed, left input first, only while this project's own traits are naive;
        // otherwise it is prohibited.
        if (RelTraitSetUtil.isNaive(traitSet)) {
            return DeriveMode.LEFT_FIRST;
        }
        return DeriveMode.PROHIBITED;
    }

    private static class OdpsPhysicalProjectRule extends OdpsRelOptRule {
        private OdpsPhysicalProjectRule() {
            // Matches any Project in Convention.NONE with any input.
            super(operandJ(Project.class, Convention.NONE, n -> true, any()));
        }

        @Override public void onMatch(RelOptRuleCall call) {
            Project project = call.rel(0);
            RelNode input = project.getInput();

            RexBuilder rexBuilder = project.getCluster().getRexBuilder();
            // The input is first converted to the traits that the projections' non-deterministic
            // functions require, and both branches below build on this converted input.
            RelTraitSet inputTraits = RelTraitSetUtil.getRequiredTraitForNonDeterministicFunction(project.getProjects(), input);
            input = OdpsRelOptRule.convertRequired(input, inputTraits);
            OptimizerConfig config = OdpsRelContext.getInstance(input.getCluster()).getConfig();
            DuplicateRexCallShuttle
                    dupRexCallShuttle = new DuplicateRexCallShuttle(config);
            // The shuttle scans the child expressions using the config; needReuse reports whether
            // some calls should be computed once and then shared.
            dupRexCallShuttle.apply(project.getChildExps());
            if (dupRexCallShuttle.needReuse()) {
                // The bottom project lists the collected input refs first and then one expression
                // per replaceable call, with fields named c0, c1 and so on in that order. For
                // example, two refs and one call give c0 and c1 for the refs and c2 for the call.
                List<RexNode> bottomProjects = ImmutableList.<RexNode>builder()
                        .addAll(dupRexCallShuttle.getInputRefSet())
                        .addAll(dupRexCallShuttle.getReplaceableCalls().values())
                        .build();

                RelDataTypeFactory.FieldInfoBuilder typeBuilder = rexBuilder.getTypeFactory().builder();
                for (int i = 0; i < bottomProjects.size(); i++) {
                    typeBuilder.add("c" + i, bottomProjects.get(i).getType());
                }
                RelDataType bottomType = typeBuilder.build();
                ReplaceRexCallShuttle replaceRexCallShuttle = new ReplaceRexCallShuttle(rexBuilder, bottomProjects);
                // The original projections are rewritten in terms of bottomProjects. The top
                // project keeps the original row type, so parents see the same columns as before
                // the split.
                List<RexNode> topProjects = replaceRexCallShuttle.apply(project.getProjects());

                RelNode bottomProject = OdpsPhysicalProject.create(input, bottomProjects, bottomType);
                // The bottom project is converted to the ODPS convention before the top project is
                // built over it.
                RelNode topProject = OdpsPhysicalProject.create(OdpsRelOptRule.convertRequired(bottomProject, OdpsRel.CONVENTION),
                        topProjects, project.getRowType());
                call.transformTo(topProject);
            } else {
                OdpsPhysicalProject node =
                        OdpsPhysicalProject.create(input,
                                project.getProjects(),
                                project.getRowType());
                call.transformTo(node);
            }
        }
    }

    public static final RelOptRule ODPS_PROJECT_PROPAGATE_TRAIT_RULE = new OdpsProjectPropagateTraitRule();

    public static class OdpsProjectPropagateTraitRule extends OdpsRelOptRule {
        OdpsProjectPropagateTraitRule() {
            // Matches a physical project with naive traits sitting directly on a delivered subset
            // whose traits are not naive.
            super(operandJ(Project.class, OdpsRel.CONVENTION,
                            n -> RelTraitSetUtil.isNaive(n.getTraitSet()),
                            operandJ(RelSubset.class, OdpsRel.CONVENTION,
                                    n -> !RelTraitSetUtil.isNaive(n.getTraitSet())
                                            && n.isDelivered(), any()))
            );
        }

        @Override
        public boolean matches(RelOptRuleCall call) {
            RelTraitSet projectTraits = ((Project) call.rel(0)).getTraitSet();
            RelTraitSet inputTraits = ((RelSubset) call.rel(1)).getTraitSet();

            // Fires only when the project's traits do not already satisfy the input's traits.
            return !projectTraits.satisfies(inputTraits);
        }

        @Override
        public void onMatch(RelOptRuleCall call) {
            Project project = call.rel(0);
            RelNode input = call.rel(1);
            OdpsPhysicalProject rel = OdpsPhysicalProject.create(input, project.getProjects(), project.getRowType());
            // The new project's traits come from mapping the subset's traits. It is registered
            // only when those traits differ from the old project's, so an equal-trait duplicate is
            // never offered.
            if (!rel.getTraitSet().equals(project.getTraitSet())) {
                call.transformTo(rel);
            }
        }
    }

    @Override
    public int getSignature(boolean denoise) {
        // The signature is the XOR of per-expression hashes, so the order of the projections does
        // not change it, and two equal expressions cancel out: [$0, $0] gives 0. With denoise set,
        // OdpsRelOptUtils.denoisedSignature is used instead of the expression text.
        int hashCode = 0;
        for (RexNode prj : getProjects()) {
            hashCode ^= denoise ? OdpsRelOptUtils.denoisedSignature(prj) : prj.toString().hashCode();
        }
        return hashCode;
    }

    @Override
    public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
        double dRows = mq.getRowCount(input);
        // CPU is the per-row cycles of all expressions summed, then multiplied by the input row
        // count. Memory starts at the minor cost, and for a pure field mapping it scales by output
        // fields over input fields: 2 of 8 fields gives a quarter, and a zero-field input gives 0.
        double dCpu = exps.stream().mapToDouble(OdpsRelOptUtils::aggregateCpuCycles).sum() * dRows;
        double dMemory = OdpsRelMdUtils.minorMemoryCost();
        if (isMapping()) {
            int inputFieldCount = input.getRowType().getFieldCount();
            dMemory = inputFieldCount == 0 ? 0 : dMemory * getRowType().getFieldCount() / inputFieldCount;
        }

        RelOptCostFactory costFactory = planner.getCostFactory();
        // The ODPS cost factory accepts a memory term; any other factory receives only rows, CPU
        // and an I/O of 0.
        if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
            return ((OdpsRelOptCostImpl.OdpsCostFactory)costFactory).makeCost(dRows, dCpu, 0, dMemory, 0);
        } else {
            return costFactory.makeCost(dRows, dCpu, 0);
        }
    }

    @Override
    public boolean isIdentical(RelNode rel) {
        if (!(rel instanceof OdpsPhysicalProject)) {
            return false;
        }

        OdpsPhysicalProject prj = (OdpsPhysicalProject) rel;
        // Identical means the same number of expressions, the same expression text at each
        // position and identical inputs. Unlike the signature, the order of the projections
        // matters here.
        if (getProjects().size() != prj.getProjects().size()) {
            return false;
        }

        for (int i = 0; i < getProjects().size(); ++i) {
            if (prj.getProjects().get(i).toString().compareTo(getProjects().get(i).toString()) != 0) {
                return false;
            }
        }

        return OdpsRelOptUtils.isIdenticalInputs(this, rel);
    }
}
