/*
 * Prunes join inputs for a Project over a Join, building on the library rule but replacing both
 * its matching test and its transformation. Semi and anti joins and UserDefinedJoin are left
 * alone. The kept columns are those read by the project, by the join condition, or by the join's
 * trait keys. Each side whose kept columns are fewer than its fields gets a narrowing project. The
 * condition, the join traits and the project expressions are renumbered to the kept positions, and
 * a copy of the project is built over the new join and stripped.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.core.UserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.rules.ProjectJoinTransposeRule;
import org.apache.calcite.rel.rules.PushProjector;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsProjectJoinTransposeRule extends ProjectJoinTransposeRule {

  public static final OdpsProjectJoinTransposeRule INSTANCE = new OdpsProjectJoinTransposeRule();

  private OdpsProjectJoinTransposeRule() {
    super(Project.class, Join.class, PushProjector.ExprCondition.FALSE, OdpsRelFactories.LOGICAL_BUILDER);
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    // Only the join type is tested; any project shape is accepted here.
    Join join = call.rel(1);
    return !OdpsRelOptUtils.isSemiOrAntiJoin(join) && !(join instanceof UserDefinedJoin);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final Project origProj = call.rel(0);
    final Join origJoin = call.rel(1);
    // Trait keys are included so that columns carrying the join's distribution or collation
    // survive pruning even when nothing else reads them.
    ImmutableBitSet refers = RelOptUtil.InputFinder
        .bits(origProj.getProjects(), origJoin.getCondition())
        .union(OdpsRelOptUtils.gatherTraitKeys(origJoin.getTraitSet()));
    //no column pruning can be made, exit
    if (refers.cardinality() == origJoin.getRowType().getFieldCount()) {
      return;
    }

    RelBuilder relBuilder = call.builder();
    RelNode left = origJoin.getLeft();
    // Left columns are join fields [0, leftCount). A side whose columns are all referenced is
    // reused unchanged.
    ImmutableBitSet newLeftRefers = refers
        .intersect(ImmutableBitSet.range(0, left.getRowType().getFieldCount()));
    RelNode newLeft = left;
    if (newLeftRefers.cardinality() < left.getRowType().getFieldCount()) {
      newLeft = relBuilder.push(left).project(relBuilder.fields(newLeftRefers.toList())).build();
    } else if (newLeftRefers.cardinality() > left.getRowType().getFieldCount()) {
      throw new RuntimeException("New references are more than the original references.");
    }

    RelNode right = origJoin.getRight();
    // Example: with 3 left and 2 right fields and refers {0, 2, 4}, the left keeps {0, 2}. The
    // right keeps {4}, shifted by -3 to {1}, so it becomes the project [$1].
    ImmutableBitSet newRightRefers = refers.intersect(ImmutableBitSet
        .range(left.getRowType().getFieldCount(), origJoin.getRowType().getFieldCount()))
        .shift(-left.getRowType().getFieldCount());
    RelNode newRight = right;
    if (newRightRefers.cardinality() < right.getRowType().getFieldCount()) {
      newRight = relBuilder.push(right).project(relBuilder.fields(newRightRefers.toList())).build();
    } else if (newRightRefers.cardinality() > right.getRowType().getFieldCount()) {
      throw new RuntimeException("New references are more than the original references.");
    }

    // Each referenced join column maps to its position in the sorted refers, here 0→0, 2→1, 4→2.
    // That matches the new join's layout: the kept left columns followed by the kept right
    // columns, both in ascending order.
    Mapping mapping = Mappings.target(refers.toList(),
        origJoin.getLeft().getRowType().getFieldCount() + origJoin.getRight().getRowType()
            .getFieldCount());
    RexVisitor<RexNode> visitor = RexPermuteInputsShuttle.of(mapping);

    RelNode join = origJoin.copy(
        RelTraitSetUtil.apply(origJoin.getTraitSet(), mapping),
        OdpsRexUtil.apply(visitor, origJoin.getCondition()),
        newLeft,
        newRight,
        origJoin.getJoinType(),
        origJoin.isSemiJoinDone()
    );
    List<RexNode> newProjects = origProj.getProjects().stream()
        .map(p -> OdpsRexUtil.apply(visitor, p)).collect(Collectors.toList());
    // Renumbering changes only the input indexes and not the expression types, so the original row
    // type still applies to the copied project.
    RelNode proj = origProj.copy(origProj.getTraitSet(), join, newProjects, origProj.getRowType());
    proj = OdpsRelOptUtils.strip(proj);

    call.transformTo(proj);
  }
}
