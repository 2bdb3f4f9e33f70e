/*
 * Shrinks the input of a window-limit filter to the columns that the Project above it and the
 * filter's own partition and order keys use. A narrowing Project is inserted beneath the filter,
 * and the keys, order keys and top projections are remapped to the narrowed positions. No
 * transformation is registered when every input column is already used.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.Mappings;

/**
 * 将下推到window-limit-filter内的project删除大部分字段
 */
public class OdpsProjectWindowLimitFilterTransposeRule extends OdpsRelOptRule {

  public static final OdpsProjectWindowLimitFilterTransposeRule INSTANCE =
      new OdpsProjectWindowLimitFilterTransposeRule();

  public OdpsProjectWindowLimitFilterTransposeRule() {
    super(operand(OdpsLogicalProject.class, operand(OdpsLogicalWindowLimitFilter.class, any())));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Project project = call.rel(0);
    OdpsLogicalWindowLimitFilter filter = call.rel(1);
    RelNode reduced = apply(project, filter);
    if (reduced != null) {
      call.transformTo(reduced);
    }
  }

  protected static RelNode apply(Project project,
                                 OdpsLogicalWindowLimitFilter filter) {
    OdpsLogicalWindowLimitFilter.Group group = filter.getGroup();
    // The used set is the union of the Project's input refs, the partition keys and the order-key
    // field indexes. All of these are read as positions in the filter's input.
    ImmutableBitSet.Builder builder = RelOptUtil.InputFinder.bits(project.getProjects(), null).rebuild();
    builder.addAll(group.keys);
    group.orderKeys.forEach(o -> builder.set(o.getFieldIndex()));
    ImmutableBitSet used = builder.build();
    int inputCount = filter.getInput().getRowType().getFieldCount();
    // A used count equal to the input field count means every column is needed, so there is
    // nothing to prune and null tells onMatch to skip.
    if (used.cardinality() == inputCount) {
      return null;
    }
    RelNode bottom = RelOptUtil.createProject(OdpsRelFactories.ODPS_LOGICAL_PROJECT_FACTORY, filter.getInput(), used.asList());
    // The kept columns stay in ascending order. For example, with 5 inputs, project refs {0,3},
    // key {1} and order key {4}, used is {0,1,3,4}. Key 1 stays 1, order key 4 becomes 3, and
    // project ref $3 becomes $2.
    Mapping mappings = Mappings.target(used.asList(), inputCount);
    List<RelFieldCollation> collations = RexUtil.applyFields(mappings, group.orderKeys);
    ImmutableBitSet keys = Mappings.apply(mappings, group.keys);

    OdpsLogicalWindowLimitFilter.Group newGroup =
        new OdpsLogicalWindowLimitFilter.Group(keys, collations, group.limit, group.operator);
    OdpsLogicalWindowLimitFilter newWindow =
        OdpsLogicalWindowLimitFilter.create(bottom, newGroup);

    // The top Project keeps its original row type, so only its ref indexes change.
    List<RexNode> newProjects =
        Lists.newArrayList(RexUtil.apply((Mappings.TargetMapping) mappings, project.getProjects()));

    return OdpsLogicalProject.create(newWindow, newProjects, project.getRowType());
  }
}
