/*
 * Moves a limit below a Project when the fetch is within the configured pushdown threshold. The
 * sort is copied onto the project's input; a non-trivial project is rebuilt above it, while a
 * trivial one is dropped.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.sql.SqlKind;

public class OdpsLimitProjectTransposeRule extends OdpsRelOptRule {
  public static final OdpsLimitProjectTransposeRule INSTANCE = new OdpsLimitProjectTransposeRule();

  public OdpsLimitProjectTransposeRule() {
    super(operandJ(Sort.class, Convention.NONE, OdpsRelOptUtils::isLimit,
        operand(Project.class, Convention.NONE, any())));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final Sort sort = call.rel(0);
    final Project project = call.rel(1);

    OptimizerConfig config = OdpsRelContext.getInstance(sort.getCluster()).getConfig();
    long limit = (Long) OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) sort.fetch);
    // A fetch above the threshold leaves the plan unchanged. The offset plays no part in this
    // check.
    if (limit > config.getOdpsOptimizerLimitPushdownThreshold()) {
      return;
    }

    // do not push down through a project that only prunes fields with plain INPUT_REFs
    if (project.getProjects().size() < project.getInput().getRowType().getFieldCount()
        && project.getProjects().stream().allMatch(expr -> expr.isA(SqlKind.INPUT_REF))) {
      return;
    }

    // The copied sort keeps its own traits, collation, offset and fetch; only its input changes.
    Sort newSort = sort.copy(sort.getTraitSet(), ImmutableList.of(project.getInput()));
    if (!OdpsRelOptUtils.isTrivial(project)) {
      // The rebuilt project takes the sort's trait set rather than its own.
      Project newProject = (Project) project.copy(sort.getTraitSet(), ImmutableList.of(newSort));
      call.transformTo(newProject);
    } else {
      call.transformTo(newSort);
    }
  }
}
