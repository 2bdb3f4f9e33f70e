/*
 * Merges a logical project with the project beneath it, or, when inlining is not allowed, narrows
 * the lower project instead. matches rejects a lower project with no expressions. onMatch first
 * leaves identity cases to the remove rule and tries composing two permutations. It then counts
 * how often the upper expressions reference each lower column and decides whether inlining is
 * allowed. If so, it substitutes the lower expressions into the upper ones; otherwise it keeps
 * only the referenced lower columns and renumbers the upper references through a compacting
 * mapping.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Permutation;
import org.apache.calcite.util.mapping.Mappings;

/**
 * Merges an OdpsLogicalProject with the Project below it. When a bottom expression
 * may not be inlined into the top project, only the unused bottom columns are pruned.
 */
public class OdpsProjectMergeRule extends OdpsRelOptRule {
    /**
     * Shared instance in force mode, so the identity-top early return is skipped and an identity
     * result replaces both projects even when field names differ.
     */
    public static final OdpsProjectMergeRule INSTANCE =
            new OdpsProjectMergeRule(true);

    private final boolean force;

    /**
     * Matches an OdpsLogicalProject whose input is any Project, both in the NONE convention; the
     * rule name gets a suffix in force mode.
     */
    public OdpsProjectMergeRule(boolean force) {
        super(
                operandJ(OdpsLogicalProject.class, Convention.NONE, input -> true,
                        operand(Project.class, Convention.NONE, any())),
                "OdpsProjectMergeRule" + (force ? ":force_mode" : ""));
        this.force = force;

    }


    /**
     * Fails as soon as an expression is not a plain input reference; the final check also requires
     * a non-empty bit set, so an empty list fails.
     */
    boolean isUnique(Project project) {
        ImmutableBitSet bitSet = ImmutableBitSet.of();
        for (RexNode rexNode : project.getProjects()) {
            if (rexNode instanceof RexInputRef) {
                int inputRef = ((RexInputRef) rexNode).getIndex();
                if (!bitSet.get(inputRef)) {
                    bitSet.set(inputRef);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return bitSet.cardinality() > 0;


    }

    @Override
    public boolean matches(RelOptRuleCall call) {
        Project bottomProject = call.rel(1);
        // A lower project with no expressions has no columns to merge or prune, so the call is
        // rejected before onMatch runs.
        if (bottomProject.getProjects().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        Project topProject = call.rel(0);
        Project bottomProject = call.rel(1);
        RelBuilder relBuilder = call.builder();

        // getPermutation is non-null only when the top project is a pure reordering of its input
        // columns; the cast to OdpsLogicalProject below relies on the rule's first operand.
        Permutation topPermutation = topProject.getPermutation();
        if (topPermutation != null) {
            Map<Integer, FieldNode> nestedColumnPaths = ((OdpsLogicalProject) topProject).getNestedColumnPaths();
            if (topPermutation.isIdentity() && (nestedColumnPaths == null || nestedColumnPaths.isEmpty())) {
                // 1:1 mapping, let OdpsProjectRemoveRule delete
                return;
            }

            Permutation bottomPermutation = bottomProject.getPermutation();
            if (bottomPermutation != null) {
                if (bottomPermutation.isIdentity()) {
                    // 1:1 mapping, let OdpsProjectRemoveRule delete
                    return;
                }

                Permutation product = topPermutation.product(bottomPermutation);
                if  (isUnique(topProject) && isUnique(bottomProject)) {
                    // both projects are distinct input references: project the composed permutation
                    relBuilder.push(bottomProject.getInput());
                    relBuilder.project(relBuilder.fields(product), topProject.getRowType().getFieldNames());
                    call.transformTo(relBuilder.build());
                    return;
                }
            }
        }


        // an identity top project over the same row type has nothing to merge
        if (!force) {
            if (RexUtil.isIdentity(topProject.getProjects(),
                    topProject.getInput().getRowType()) && topProject.getRowType()
                    .equals(topProject.getInput().getRowType())) {
                return;
            }
        }

        // count how often the top project references each bottom field
        Map<Integer, Integer> refCountMap = new HashMap<>();
        // The same map is shared by every shuttle, so counts add up across all top expressions;
        // for example a top list [$0 + $0, $1] yields {0: 2, 1: 1}.
        for (RexNode rexNode : topProject.getProjects()) {
            rexNode.accept(shuttleCountRef(refCountMap));
        }

        boolean isDeterministic = true;
        // a non-deterministic bottom expression referenced more than once cannot be inlined
        for (Ord<RexNode> ord:Ord.zip(bottomProject.getProjects())) {
            // Inlining copies a lower expression into every place that references it, so a
            // non-deterministic one used twice would be evaluated twice; one used at most once may
            // still be inlined.
            if (!RexUtil.isDeterministic(ord.e)) {
                if (refCountMap.get(ord.i) != null && refCountMap.get(ord.i) > 1) {
                    isDeterministic = false;
                    break;
                }
            }
        }

        boolean hasConditionalFunction = false;
        for (RexNode rexNode : topProject.getProjects()) {
            // A single top expression calling an operator from this set is enough to mark the
            // merge as restricted.
            if (OdpsRexUtil.findOperatorCall(OdpsRexUtil.BEYONDSQLOPERATORS, rexNode) != null) {
                hasConditionalFunction = true;
                break;
            }
        }
        // such operators may only be merged over a naive bottom project
        if (hasConditionalFunction && !OdpsRelOptUtils.isNaiveProject(bottomProject)) {
            isDeterministic = false;
        }


        if (isDeterministic) {
            // pushPastProject replaces each top input reference with the matching lower
            // expression, so the new list reads directly from the lower project's input.
            List<RexNode> newProjects = RelOptUtil.pushPastProject(
                    topProject.getProjects(),
                    bottomProject);
            RelNode input = bottomProject.getInput();
            // If the substituted list is just the lower input's columns in order, both projects
            // disappear; without force the field names must also match so the output names are
            // preserved.
            if (RexUtil.isIdentity(newProjects, input.getRowType())
                    && (force
                    || input.getRowType().getFieldNames().equals(
                    topProject.getRowType().getFieldNames()))) {
                call.transformTo(input);
                return;
            }

            // replace the two projects with a combined projection


            RelNode project = OdpsRelOptUtils.strip(topProject.copy(topProject.getTraitSet(),
                    bottomProject.getInput(), newProjects, topProject.getRowType()));
            // The top project's nested column paths are copied onto the merged node so its nested
            // pruning is kept; the cast expects the copy to still be an OdpsLogicalProject.
            Map<Integer, FieldNode> nestedColumnPaths = ((OdpsLogicalProject) topProject).getNestedColumnPaths();
            if (nestedColumnPaths != null && !nestedColumnPaths.isEmpty()) {
                ((OdpsLogicalProject) project).setNestedColumnPaths(nestedColumnPaths);
            }
            call.transformTo(project);
        } else {
            RelOptUtil.InputFinder inputFinder = new RelOptUtil.InputFinder();
            for (RexNode rexNode : topProject.getProjects()) {
                rexNode.accept(inputFinder);
            }

            ImmutableBitSet bottomProjectBitSet = inputFinder.inputBitSet.build();
            // 下层所有计算结果都被引用，就取消列裁剪
            if (bottomProjectBitSet.cardinality() >= bottomProject.getProjects().size()) {
                return;
            }

            List<RexNode> newBottomProjectList = new ArrayList<>();
            List<String> newBottomFields = new ArrayList<>();
            // The bit set iterates in ascending order, so kept columns keep their relative order;
            // for example with four lower columns and references {1, 3}, the new lower project is
            // [e1, e3].
            for (Integer col : bottomProjectBitSet) {
                newBottomProjectList.add(bottomProject.getProjects().get(col));
                newBottomFields.add(bottomProject.getRowType().getFieldNames().get(col));
            }

            relBuilder.
                    push(bottomProject.getInput())
                    .project(newBottomProjectList, newBottomFields);
            assert newBottomProjectList.size() == bottomProjectBitSet.cardinality();
            // Maps each old lower index to its rank in the bit set, so in that example $1 becomes
            // $0 and $3 becomes $1.
            Mappings.TargetMapping refMapping =
                    Mappings.target(
                            bottomProjectBitSet::indexOf,
                            bottomProject.getRowType().getFieldCount(),
                            bottomProjectBitSet.cardinality());

            List<RexNode> newTopProjectList = new ArrayList<>();
            for (RexNode rexNode : topProject.getProjects()) {
                // Each top expression is rebuilt against the narrowed lower project, which is
                // still on the builder stack from the push above.
                newTopProjectList.add(rexNode.accept(shuttle(bottomProject,
                        call.builder().getRexBuilder(),
                        refMapping)));
            }

            RelNode newTopProject = relBuilder.
                    project(newTopProjectList, topProject.getRowType().getFieldNames())
                    .build();
            call.transformTo(newTopProject);
        }
    }

    /**
     * Rewrites only input references, taking the type from the old lower field and the index from
     * the mapping; other nodes are rebuilt by the default RexShuttle traversal.
     */
    private static RexShuttle shuttle(Project bottomProject,
                                      RexBuilder inRexBuilder,
                                      Mappings.TargetMapping bottomInputMaping) {
        final RexBuilder rexBuilder = inRexBuilder;
        return new RexShuttle() {
            @Override
            public RexNode visitInputRef(RexInputRef ref) {
                return rexBuilder.makeInputRef(bottomProject.getRowType().getFieldList().
                                get(ref.getIndex()).getType(),
                        bottomInputMaping.getTarget(ref.getIndex()));
            }
        };
    }

    /**
     * Counts references as a side effect and returns each reference unchanged, so the visited
     * expression is not altered.
     */
    private static RexShuttle shuttleCountRef(Map<Integer, Integer> refCountMap) {
        return new RexShuttle() {
            @Override
            public RexNode visitInputRef(RexInputRef ref) {
                if (refCountMap.get(ref.getIndex()) == null) {
                    refCountMap.put(ref.getIndex(), 1);
                } else {
                    Integer cnt = refCountMap.get(ref.getIndex());
                    refCountMap.replace(ref.getIndex(), cnt + 1);
                }
                return ref;
            }
        };
    }
}
