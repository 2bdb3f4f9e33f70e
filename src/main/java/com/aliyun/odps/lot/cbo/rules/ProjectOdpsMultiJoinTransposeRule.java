package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.utils.ColumnPruneUtil;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;

/**
 * Prunes the inputs of a logical multi-join: INSTANCE keeps, below a projection, only the columns
 * the projection and the join conditions read; SEMI_RIGHT drops the columns of semi and anti
 * joined inputs that only the join conditions would read otherwise.
 */
public class ProjectOdpsMultiJoinTransposeRule extends OdpsRelOptRule {

  public static final ProjectOdpsMultiJoinTransposeRule INSTANCE =
      new ProjectOdpsMultiJoinTransposeRule(true);

  public static final ProjectOdpsMultiJoinTransposeRule SEMI_RIGHT =
      new ProjectOdpsMultiJoinTransposeRule(false);

  private final boolean withProject;

  private ProjectOdpsMultiJoinTransposeRule(boolean withProject) {
    super(withProject
            ? operand(OdpsLogicalProject.class,
                operandJ(OdpsMultiJoin.class, Convention.NONE, j -> true, any()))
            : operandJ(OdpsMultiJoin.class, Convention.NONE, OdpsMultiJoin::hasSemiJoin, any()),
        withProject ? "ProjectOdpsMultiJoinTransposeRule" : "ProjectOdpsMultiJoinTransposeRule(SemiRight)");
    this.withProject = withProject;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    // SEMI_RIGHT matches no projection, so null is passed to the pruner.
    Project project = withProject ? call.rel(0) : null;
    OdpsMultiJoin join = withProject ? call.rel(1) : call.rel(0);
    RelNode pruned = ColumnPruneUtil.applyColumnPruneForOdpsMultiJoin(project, join, call.builder());
    // A null result means nothing could be pruned.
    if (pruned != null) {
      call.transformTo(pruned);
    }
  }
}
