/*
 * Moves a filter below a project by rewriting its condition in terms of the project's input. One
 * of three checks splits the condition into a part to push and a part that stays. If all of it
 * moves, the result is a project over a filter; otherwise it is a filter over a project over a
 * filter. Windowed projects and correlated conditions are left alone.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.hint.SelectivityDeduceUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.utils.Feature;

import java.util.function.Predicate;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexOver;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.Pair;

public class OdpsFilterProjectTransposeRule extends OdpsRelOptRule {

    /**
     * Accepts the project when every expression is built-in or deterministic; otherwise it accepts
     * only when the input has no inputs or has a first input whose collation and distribution
     * satisfy its own.
     */
    public static final Predicate<Project> PREDICATE = project -> {
        boolean onlyBuiltinOrDeterministic = project.getProjects().stream().allMatch(
            OdpsRelOptUtils::onlyBuiltinOrDeterministicFunction
        );
        // 仅仅存在确定性函数直接返回即可
        if (onlyBuiltinOrDeterministic) {
            return true;
        }
        // 存在非确定性函数情况下，仅仅考察trait相同的filter oper
        RelNode input = project.getInput();
        // A planner subset is judged by its first registered rel; an empty subset is inspected as
        // it is.
        if (input instanceof RelSubset && ((RelSubset) input).getRelList().size() > 0) {
            input = ((RelSubset) input).getRelList().get(0);
        }
        if (input.getInputs() == null || input.getInputs().isEmpty()) {
            return true;
        }
        RelNode input2 = input.getInput(0);

        RelTrait collation = input.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
        RelTrait distribution = input.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
        RelTraitSet coldist = RelTraitSet.createEmpty().plus(collation).plus(distribution);

        RelTrait collation2 = input2.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
        RelTrait distribution2 = input2.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
        RelTraitSet coldist2 = RelTraitSet.createEmpty().plus(collation2).plus(distribution2);

        // E.g. if the input is sorted on column 0 but its own input is not, satisfies fails and
        // the rule does not match.
        return coldist2.satisfies(coldist);
    };

    public static final OdpsFilterProjectTransposeRule INSTANCE = new OdpsFilterProjectTransposeRule();

    public OdpsFilterProjectTransposeRule() {
        super(operandJ(Filter.class, Convention.NONE, filter -> true,
            operandJ(Project.class, Convention.NONE, PREDICATE, any())
            ),
            "OdpsFilterProjectTransposeRule"
        );
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        Filter filter = call.rel(0);
        Project project = call.rel(1);

        // Windowed aggregates in the project stop the rule, as do correlation variables in the
        // condition.
        if (RexOver.containsOver(project.getProjects(), null)) {
            return;
        }

        if (RexUtil.containsCorrelation(filter.getCondition())) {
            return;
        }

        RexNode originalCondition = filter.getCondition();
        RelBuilder relBuilder = call.builder();

        RexNode push = null;
        RexNode leftConditionForPushedFilter = null;
        // A project judged naive by isNaiveProject takes the whole condition; otherwise the pair's
        // key is pushed and its value stays above, split by determinism or by
        // RefNoRexCallOfProjectChecker depending on Feature.ODPS_47043.
        if (OdpsRelOptUtils.isNaiveProject(project)) {
            // 整个条件直接下推
            push = filter.getCondition();
        } else if (Feature.ODPS_47043.isResolved()) {
            // 仅下推确定性谓词，其余保留在上方
            Pair<RexNode, RexNode> pair = OdpsRelOptUtils.extractInterestedPred(filter.getCluster(), originalCondition,
                    OdpsRelOptUtils.DETERMINISTIC_FUNCTION_CHECKER);
            push = pair.getKey();
            leftConditionForPushedFilter = pair.getValue();
        } else {
            Pair<RexNode, RexNode> pair = OdpsRelOptUtils.extractInterestedPred(filter.getCluster(), originalCondition,
                    new OdpsRelOptUtils.RefNoRexCallOfProjectChecker(project));
            push = pair.getKey();
            leftConditionForPushedFilter = pair.getValue();
        }

        // When all of the condition moves, pushPastProject replaces each reference to a project
        // field with that field's expression, so the filter can sit on the project's input.
        if (leftConditionForPushedFilter == null && push != null) {
            // 全部条件下推到project下方
            RexNode pushedPred = RelOptUtil.pushPastProject(push, project);
            pushedPred = normalize(pushedPred, filter.getCluster());

            RelNode newFilterRel = call.builder().push(project.getInput()).filter(pushedPred).build();
            // The original filter's selectivity is carried onto the pushed filter only in this
            // branch; the partial branch builds its bottom filter without it.
            newFilterRel = SelectivityDeduceUtils.applySelectivity(newFilterRel, ((OdpsFilter) filter).getSelectivity());
            RelNode newProjRel = relBuilder.push(newFilterRel).project(project.getProjects(), project.getRowType().getFieldNames()).build();
            call.transformTo(newProjRel);
        } else if (push != null){
            // 部分下推：可下推的条件放到project下方，其余保留在上方
            RexNode pushedPred = RelOptUtil.pushPastProject(push, project);
            pushedPred = normalize(pushedPred, filter.getCluster());

            RelNode bottomFilterRel = call.builder().push(project.getInput()).filter(pushedPred).build();

            RelNode newProjRel = call.builder().push(bottomFilterRel).project(project.getProjects(), project.getRowType().getFieldNames()).build();

            // The part that could not move is applied unchanged above the rebuilt project, which
            // keeps the old field names.
            RelNode topFilterRel = call.builder().push(newProjRel).filter(leftConditionForPushedFilter).build();

            call.transformTo(topFilterRel);
        } else if (push == null){
            // Nothing can be pushed, so no transform is made.
            return;
        }
    }

    /**
     * Flattens the pushed condition and strips an outermost cast that only changes nullability,
     * keeping that cast's operand as the predicate.
     */
    private RexNode normalize(RexNode condition, RelOptCluster cluster) {
        RexNode newCondition = OdpsRelOptUtils.deepFlatten(condition);
        RelDataTypeFactory typeFactory = cluster.getTypeFactory();
        if (RexUtil.isNullabilityCast(typeFactory, newCondition)) {
            newCondition = ((RexCall) newCondition).getOperands().get(0);
        }
        return newCondition;
    }
}
