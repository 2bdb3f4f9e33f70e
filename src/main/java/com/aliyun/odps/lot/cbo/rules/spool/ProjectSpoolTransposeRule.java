/*
 * Narrows a shared spool to the input columns its consumers actually read. The rule fires on a
 * logical spool only when every parent is a project. It collects the union of fields those
 * projects reference and puts a project of just those fields under the spool. A project on top
 * then rebuilds the spool's original row type, filling unread positions with placeholder values of
 * the right type, so parents see the same columns as before.
 */
package com.aliyun.odps.lot.cbo.rules.spool;

import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.CommonRelSubExprRule;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

public class ProjectSpoolTransposeRule extends CommonRelSubExprRule {

  public static final ProjectSpoolTransposeRule INSTANCE = new ProjectSpoolTransposeRule();

  private ProjectSpoolTransposeRule() {
    super(operand(Spool.class, Convention.NONE, any()));
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    List<RelNode> parents = call.getParents();
    return parents != null && parents.stream().allMatch(n -> n instanceof Project);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Spool spool = call.rel(0);
    RelNode input = spool.getInput();

    List<RelNode> parents = call.getParents();
    ImmutableBitSet refBits = ImmutableBitSet.of();
    for (RelNode r : parents) {
      assert r instanceof Project;
      Project project = (Project) r;
      List<RexNode> projects = project.getProjects();
      // A field is kept if any consumer reads it; with parents reading $0 and $2 of a four-field
      // input, refBits becomes {0, 2}.
      refBits = refBits.union(RelOptUtil.InputFinder.bits(projects, null));
    }

    // When every field is read there is nothing to prune, and the rule does nothing.
    if (refBits.cardinality() < input.getRowType().getFieldCount()) {
      List<RexNode> projects = Lists.newArrayList();
      List<String> aliases = Lists.newArrayList();
      RelDataType type = spool.getRowType();
      // Bits iterate in ascending order, so the bottom project keeps the read fields in their
      // original order, named after the spool's fields.
      for (Integer i : refBits) {
        projects.add(RexInputRef.of(i, type));
        aliases.add(type.getFieldNames().get(i));
      }
      Project bottom = OdpsLogicalProject.create(input, projects, aliases);
      if (OdpsRelOptUtils.isTrivial(bottom)) {
        return;
      }

      Mappings.TargetMapping mapping = OdpsRelOptUtils.getMapping(spool.getRowType().getFieldCount(), projects);
      // The spool's traits go through the same mapping as its fields, since they may refer to
      // field positions.
      RelTraitSet newTraits = RelTraitSetUtil.apply(spool.getTraitSet(), mapping);
      RelNode newSpool = spool.copy(newTraits, bottom);

      RexBuilder builder = spool.getCluster().getRexBuilder();
      List<RexNode> newProjects = Lists.newArrayList();
      List<RelDataTypeField> fieldList = spool.getRowType().getFieldList();
      // Restores the original width: in the example, positions 0 and 2 refer to the new spool
      // through the mapping, and positions 1 and 3 get OdpsRexUtil dummy values of their own field
      // types.
      for (int i = 0; i < fieldList.size(); i++) {
        if (refBits.get(i)) {
          newProjects.add(builder.makeInputRef(newSpool, mapping.getTarget(i)));
        } else {
          newProjects.add(OdpsRexUtil.dummyForType(spool.getCluster(), fieldList.get(i).getType()));
        }
      }
      OdpsLogicalProject newProject = OdpsLogicalProject.create(newSpool, newProjects, spool.getRowType());
      call.transformTo(newProject);
    }
  }

}
