/*
 * Matches a semi join whose left input is a projection. The condition is rewritten over the
 * projection's input, and the semi join is rebuilt on that input with keys recomputed and its type
 * and skew infos kept. The projection's expressions are then applied to the new join under the
 * projection's field names.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;

/**
 * Pulls a projection on the left input of a semi or anti join above the join: the join condition
 * is rewritten over the projection's input, and the projection then applies to the join's output
 * (which is the left input's rows).
 */
public class OdpsSemiJoinProjectTransposeRule extends OdpsRelOptRule {

  public static final OdpsSemiJoinProjectTransposeRule INSTANCE =
      new OdpsSemiJoinProjectTransposeRule();

  private OdpsSemiJoinProjectTransposeRule() {
    super(operand(LogicalOdpsSemiJoin.class,
        some(operand(Project.class, any()))), "OdpsSemiJoinProjectTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final LogicalOdpsSemiJoin semiJoin = call.rel(0);
    final Project project = call.rel(1);
    final RelNode left = project.getInput();
    final RelNode right = semiJoin.getRight();
    final RexBuilder rexBuilder = semiJoin.getCluster().getRexBuilder();
    final int projectCount = project.getRowType().getFieldCount();
    // Right references move by the width difference; e.g. with a projection of 2 columns over 5,
    // right column 1 at position 3 moves to 6, which is 5 + 1.
    final int shift = left.getRowType().getFieldCount() - projectCount;
    final List<RexNode> projects = project.getProjects();
    final RexNode condition = semiJoin.getCondition().accept(new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        int index = ref.getIndex();
        if (index < projectCount) {
          // A left reference is replaced by the projected expression itself, which reads the
          // projection's input.
          return projects.get(index);
        }
        return rexBuilder.makeInputRef(ref.getType(), index + shift);
      }
    });
    // The condition may now hold expressions instead of plain references, so the keys are computed
    // afresh.
    final JoinInfo info = OdpsJoinInfo.of(left, right, condition);
    final RelNode newJoin = LogicalOdpsSemiJoin.create(left, right, condition, info.leftKeys,
        info.rightKeys, semiJoin.getSemiJoinType(), semiJoin.getSkewInfos());
    // The projection's expressions still fit, because the new join outputs its left input's rows.
    call.transformTo(call.builder().push(newJoin)
        .project(projects, project.getRowType().getFieldNames(), true).build());
  }
}
