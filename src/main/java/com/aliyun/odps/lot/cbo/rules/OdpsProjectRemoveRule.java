package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.core.OdpsProject;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.rules.SubstitutionRule;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilderFactory;

/**
 * Removes trivial projects; a project that prunes nested columns is not trivial.
 */
public class OdpsProjectRemoveRule
        extends RelOptRule
        implements SubstitutionRule {
    //~ Static fields/initializers ---------------------------------------------

    /**
     * The singleton.
     */
    public static final OdpsProjectRemoveRule INSTANCE =
            new OdpsProjectRemoveRule(OdpsRelFactories.LOGICAL_BUILDER);

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates an OdpsProjectRemoveRule.
     *
     * @param relBuilderFactory Builder for relational expressions
     */
    public OdpsProjectRemoveRule(RelBuilderFactory relBuilderFactory) {
        // The null trait matches a trivial Project of any convention.
        super(
                operandJ(
                        Project.class, null, OdpsProjectRemoveRule::isTrivial,
                        any()),
                relBuilderFactory, null);
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    public void onMatch(RelOptRuleCall call) {
        Project project = call.rel(0);
        assert isTrivial(project);
        RelNode stripped = project.getInput();
        // A trivial project may still rename fields, since the identity check ignores names;
        // copying the child with this row type keeps the names.
        if (stripped instanceof Project) {
            // Rename columns of child projection if desired field names are given.
            Project childProject = (Project) stripped;
            stripped = childProject.copy(
                    childProject.getTraitSet(),
                    childProject.getInput(),
                    childProject.getProjects(),
                    project.getRowType());
        }
        // The stripped node is registered as equivalent to the project before it replaces it.
        RelNode child = call.getPlanner().register(stripped, project);
        call.transformTo(child);
    }

    /**
     * The input is returned as is, so any field names given by a trivial project are dropped.
     */
    public static RelNode strip(Project project) {
        return isTrivial(project) ? project.getInput() : project;
    }

    /**
     * Returns whether the expressions are trivial (that is, just reference
     * their underlying inputs in order).
     *
     * @param childExps        Expressions
     * @param childRowType Input row type
     *
     * @deprecated Use RexUtil.isIdentity
     */
    @Deprecated
    public static boolean isIdentity(
            List<? extends RexNode> childExps,
            RelDataType childRowType) {
        return RexUtil.isIdentity(childExps, childRowType);
    }

    /**
     * Only an OdpsProject can carry nested column paths; any other Project is judged by identity
     * alone.
     */
    public static boolean isTrivial(Project project) {
        Map<Integer, FieldNode> nestedColumnPaths = project instanceof OdpsProject ? ((OdpsProject) project).getNestedColumnPaths() : null;
        boolean hasNestedColumnPrune = nestedColumnPaths != null && !nestedColumnPaths.isEmpty();
        return RexUtil.isIdentity(project.getProjects(),
                project.getInput().getRowType()) && !hasNestedColumnPrune;
    }
}
