/*
 * Planner rule for a Project directly over a LogicalQueryableTableScan, both in Convention.NONE,
 * that narrows the scan to the columns the project reads. It gathers every input column referenced
 * by the project expressions and stops if they cover all scan columns. Otherwise it creates a new
 * LogicalQueryableTableScan from the scan and pushes into it a project that selects those columns
 * in ascending index order. It then renumbers the original expressions to the new positions and
 * places them, with the original field names, on top of the new scan.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.LogicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

/**
 * A rule to push project node into {@link LogicalQueryableTableScan} to achieve columns pruning
 */
public class OdpsProjectIntoQueryableTableScanRule extends OdpsRelOptRule {

  OdpsProjectIntoQueryableTableScanRule() {
    super(
        operand(Project.class, Convention.NONE, relNode -> true,
            operand(LogicalQueryableTableScan.class, Convention.NONE, relNode -> true, any())),
        "OdpsProjectIntoQueryableTableScanRule");
  }

  public static final OdpsProjectIntoQueryableTableScanRule INSTANCE = new OdpsProjectIntoQueryableTableScanRule();

  @Override
  public void onMatch(RelOptRuleCall call) {
    Project project = (Project) call.rel(0);
    TableScan scan = call.rel(1);

    RexBuilder rexBuilder = project.getCluster().getRexBuilder();
    // One InputFinder visits all expressions, so inputBitSet ends as the union of their referenced
    // columns.
    RelOptUtil.InputFinder inputFinder = new RelOptUtil.InputFinder();
    for (RexNode rexNode : project.getProjects()) {
      rexNode.accept(inputFinder);
    }
    ImmutableBitSet projectBitSet = inputFinder.inputBitSet.build();
    int projectSize = projectBitSet.cardinality();
    // A bit set over the scan's fields cannot exceed its field count, so this only returns when
    // every column is referenced.
    if (projectSize >= scan.getRowType().getFieldCount()) {
      // skip if all columns are referenced
      return;
    }

    LogicalQueryableTableScan lsScan = LogicalQueryableTableScan.create(scan.getCluster(), scan);
    Map<Integer, Integer> mapping = Maps.newHashMap();
    int newIndex = 0;
    List<RexNode> newProjects = Lists.newArrayList();
    List<String> fieldNames = Lists.newArrayList();
    // The bits are visited in ascending order. For example, with five scan fields and references
    // to $1 and $4, the mapping is {1→0, 4→1} and the pushed project is [$1, $4].
    for (Integer index : projectBitSet) {
      mapping.put(index, newIndex++);
      newProjects.add(rexBuilder.makeInputRef(scan.getRowType().getFieldList().get(index).getType(), index));
      fieldNames.add(scan.getRowType().getFieldNames().get(index));
    }
    OdpsLogicalProject projectInLS = OdpsLogicalProject.create(lsScan, newProjects, fieldNames);
    lsScan.push(projectInLS);
    Mappings.TargetMapping refMapping = Mappings
        .target(mapping::get, scan.getRowType().getFieldCount(),
            projectSize);

    // Using the same example, a top expression $4 + 1 becomes $1 + 1. Every referenced index has
    // an entry in the mapping, so none is left unmapped.
    RexVisitor<RexNode> shuttle = new RexPermuteInputsShuttle(refMapping, project);
    List<RexNode> topProjects = Lists.newArrayList();
    for (RexNode rexNode : project.getProjects()) {
      topProjects.add(rexNode.accept(shuttle));
    }

    // strip is applied to the rebuilt project on the new scan before it is registered as
    // equivalent to the matched project.
    RelNode newProject = OdpsRelOptUtils
        .strip(call.builder().push(lsScan).project(topProjects, project.getRowType().getFieldNames())
            .build());
    call.transformTo(newProject);
  }
}
