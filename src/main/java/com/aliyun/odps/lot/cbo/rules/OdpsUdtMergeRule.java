/*
 * Both instances match a node over an ODPS logical projection and first require that this
 * projection call a non-builtin ODPS function somewhere. The project instance counts how many
 * input references the upper projection makes to each column of the lower one. It then substitutes
 * the lower expressions into the upper ones and projects them straight over the lower input. The
 * filter instance rewrites the condition over the lower projection's input, filters there, and
 * puts the projection back on top unchanged.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;

import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;

import java.util.List;

/**
 * Moves work around projections that call user-defined functions. PROJECT_INSTANCE merges a
 * projection into such a projection below it, so that the user code of a row runs in one
 * operator; it fires only when no user function result is used twice above. FILTER_INSTANCE
 * pushes a filter that reads no user function result below such a projection, so the user code
 * runs on fewer rows.
 */
public class OdpsUdtMergeRule extends OdpsRelOptRule {

  public static final RelOptRule PROJECT_INSTANCE = new OdpsUdtMergeRule(true);
  public static final RelOptRule FILTER_INSTANCE = new OdpsUdtMergeRule(false);

  private final boolean project;

  private OdpsUdtMergeRule(boolean project) {
    super(project
            ? operand(OdpsLogicalProject.class, operand(OdpsLogicalProject.class, any()))
            : operand(OdpsLogicalFilter.class, operand(OdpsLogicalProject.class, any())),
        OdpsRelFactories.LOGICAL_BUILDER,
        project ? "OdpsUdtMergeRule(Project)" : "OdpsUdtMergeRule(Filter)");
    this.project = project;
  }

  /**
   * The visitor throws on the first non-builtin function call to stop the walk early, and the
   * catch turns that into true. An empty list gives false.
   */
  private static boolean hasUserFunction(List<RexNode> exps) {
    try {
      for (RexNode e : exps) {
        e.accept(new RexVisitorImpl<Void>(true) {
          @Override
          public Void visitCall(RexCall call) {
            if (call.getOperator() instanceof OdpsSqlFunction
                && !((OdpsSqlFunction) call.getOperator()).isBuiltin()) {
              throw new IllegalStateException();
            }
            return super.visitCall(call);
          }
        });
      }
      return false;
    } catch (IllegalStateException found) {
      return true;
    }
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final Project bottom = call.rel(1);
    if (!hasUserFunction(bottom.getProjects())) {
      return;
    }
    if (project) {
      final Project top = call.rel(0);
      // Keeps one counter per column of the lower projection, since top references index that
      // projection's output.
      final int[] uses = new int[bottom.getProjects().size()];
      for (RexNode e : top.getProjects()) {
        e.accept(new RexVisitorImpl<Void>(true) {
          @Override
          public Void visitInputRef(RexInputRef ref) {
            uses[ref.getIndex()]++;
            return null;
          }
        });
      }
      for (int i = 0; i < uses.length; i++) {
        // A column used more than once would have its user function calls copied into each use
        // once merged, so the merge is skipped.
        if (uses[i] > 1 && hasUserFunction(java.util.Collections.singletonList(bottom.getProjects().get(i)))) {
          return;
        }
      }
      // Each reference in the top expressions is replaced by the bottom expression it names.
      final List<RexNode> merged = RelOptUtil.pushPastProject(top.getProjects(), bottom);
      call.transformTo(call.builder().push(bottom.getInput())
          .project(merged, top.getRowType().getFieldNames()).build());
    } else {
      final Filter filter = call.rel(0);
      // If any column read by the condition comes from a lower expression that calls a user
      // function, the filter stays above.
      for (int i : RelOptUtil.InputFinder.bits(filter.getCondition())) {
        if (hasUserFunction(java.util.Collections.singletonList(bottom.getProjects().get(i)))) {
          return;
        }
      }
      final RexNode condition = RelOptUtil.pushPastProject(filter.getCondition(), bottom);
      // The projection is rebuilt with its own expressions and names, so the output row type stays
      // as before.
      call.transformTo(call.builder().push(bottom.getInput()).filter(condition)
          .project(bottom.getProjects(), bottom.getRowType().getFieldNames()).build());
    }
  }
}
