/*
 * Each instance computes which left and right columns are needed and returns without change when
 * nothing can be dropped. It projects the prunable input down to the needed columns and remaps the
 * condition's references to the narrowed positions. It then rebuilds the semi join with keys
 * recomputed from the remapped condition, keeping its semi join type and skew infos. LEFT then
 * re-applies the matched projection over the new join, rewritten the same way.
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
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Prunes the inputs of a semi or anti join. LEFT: under a projection, the left input keeps only
 * the columns the projection and the condition read. RIGHT: the right input keeps only the
 * columns the condition reads.
 */
public class OdpsProjectSemiJoinTransposeRule extends OdpsRelOptRule {

  public static final OdpsProjectSemiJoinTransposeRule LEFT =
      new OdpsProjectSemiJoinTransposeRule(true);
  public static final OdpsProjectSemiJoinTransposeRule RIGHT =
      new OdpsProjectSemiJoinTransposeRule(false);

  private final boolean left;

  private OdpsProjectSemiJoinTransposeRule(boolean left) {
    super(left
            ? operand(Project.class, operand(LogicalOdpsSemiJoin.class, any()))
            : operand(LogicalOdpsSemiJoin.class, any()),
        left ? "OdpsProjectSemiJoinTransposeRule(Left)" : "OdpsProjectSemiJoinTransposeRule(Right)");
    this.left = left;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    // Operand positions differ: LEFT matches a project and then a semi join, while RIGHT matches
    // the semi join alone.
    final Project project = left ? call.rel(0) : null;
    final LogicalOdpsSemiJoin semiJoin = left ? call.rel(1) : call.rel(0);
    final RelNode leftInput = semiJoin.getLeft();
    final RelNode rightInput = semiJoin.getRight();
    final int leftCount = leftInput.getRowType().getFieldCount();
    final int rightCount = rightInput.getRowType().getFieldCount();
    final ImmutableBitSet conditionBits = RelOptUtil.InputFinder.bits(semiJoin.getCondition());
    final ImmutableBitSet leftNeeded;
    final ImmutableBitSet rightNeeded;
    if (left) {
      // The projection reads the semi join's output, which holds left columns only, so its bits
      // are left positions. The condition adds the left positions it reads.
      leftNeeded = RelOptUtil.InputFinder.bits(project.getProjects(), null)
          .union(conditionBits.intersect(ImmutableBitSet.range(leftCount)));
      rightNeeded = ImmutableBitSet.range(rightCount);
      // Nothing can be dropped when every left column is needed.
      if (leftNeeded.cardinality() == leftCount) {
        return;
      }
    } else {
      leftNeeded = ImmutableBitSet.range(leftCount);
      // Condition bits at or past leftCount are right columns, and the shift turns them into
      // right-input positions; e.g. leftCount 3 and bit 4 give right column 1.
      rightNeeded = conditionBits.intersect(ImmutableBitSet.range(leftCount, leftCount + rightCount))
          .shift(-leftCount);
      // This also stops when the condition reads no right column, which would leave the right
      // input with no columns.
      if (rightNeeded.cardinality() == rightCount || rightNeeded.isEmpty()) {
        return;
      }
    }
    final RelBuilder builder = call.builder();
    // The fields are resolved against the input just pushed, because the push runs before the
    // argument is evaluated.
    final RelNode newLeft = left ? builder.push(leftInput).project(builder.fields(leftNeeded.asList())).build()
        : leftInput;
    final RelNode newRight = left ? rightInput
        : builder.push(rightInput).project(builder.fields(rightNeeded.asList())).build();
    final RexBuilder rexBuilder = semiJoin.getCluster().getRexBuilder();
    final int newLeftCount = newLeft.getRowType().getFieldCount();
    final RexShuttle remap = new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        int index = ref.getIndex();
        // indexOf gives the rank within the needed set: with leftNeeded {0,2}, left position 2
        // becomes 1. A right position lands after the new left columns. An input that is not
        // pruned has a full range as its set, so its ranks equal its positions.
        int target = index < leftCount ? leftNeeded.indexOf(index)
            : newLeftCount + rightNeeded.indexOf(index - leftCount);
        return rexBuilder.makeInputRef(ref.getType(), target);
      }
    };
    final RexNode condition = semiJoin.getCondition().accept(remap);
    // Keys are recomputed because the positions in the condition have changed.
    final JoinInfo info = OdpsJoinInfo.of(newLeft, newRight, condition);
    RelNode newJoin = LogicalOdpsSemiJoin.create(newLeft, newRight, condition, info.leftKeys,
        info.rightKeys, semiJoin.getSemiJoinType(), semiJoin.getSkewInfos());
    if (left) {
      final List<RexNode> projects = new ArrayList<>();
      for (RexNode e : project.getProjects()) {
        projects.add(e.accept(remap));
      }
      // The projection keeps its field names, and the true argument forces a project node even
      // when it is an identity.
      newJoin = builder.push(newJoin).project(projects, project.getRowType().getFieldNames(), true)
          .build();
    }
    call.transformTo(newJoin);
  }
}
