/*
 * Optimizer rule that moves the encode calls of a project satisfying the encode pushdown predicate
 * below the filter directly under it. The columns referenced by the filter condition are collected
 * and passed to EncodePusher. The pusher chooses the project expressions to push and builds a
 * bottom project over the filter's input, along with a map from old input columns to bottom
 * project columns. The filter is recreated over that bottom project with the same condition, and
 * the top project is rebuilt to reference the encoded columns, or removed when trivial.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

public class EncodeFilterTransposeRule extends OdpsRelOptRule {

  public final static EncodeFilterTransposeRule INSTANCE = new EncodeFilterTransposeRule();

  public EncodeFilterTransposeRule() {
    super(
        operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION,
                EncodeUtils.ENCODE_PUSHDOWN_PREDICATE,
                operandJ(OdpsPhysicalFilter.class, OdpsRel.CONVENTION, filter -> true, any())),
                "EncodeFilterTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall relOptRuleCall) {
    OdpsPhysicalProject project = relOptRuleCall.rel(0);
    OdpsPhysicalFilter filter = relOptRuleCall.rel(1);
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) relOptRuleCall.getMetadataQuery();

    RexBuilder rexBuilder = project.getCluster().getRexBuilder();
    EncodeUtils.InputRefCollector inputRefCollector = new EncodeUtils.InputRefCollector();
    filter.getCondition().accept(inputRefCollector);
    Set<Integer> filterInputRef = inputRefCollector.getInputRefs();
    // The output-to-input mapping is null because a filter passes its input columns through at the
    // same positions.
    EncodeUtils.EncodePusher encodePusher =
        new EncodeUtils.EncodePusher(project, filter, null, filterInputRef);

    // With nothing to push, the rule makes no transformation.
    if (encodePusher.getProjectPushDownColumns() == null
        || encodePusher.getProjectPushDownColumns().isEmpty()) {
      return;
    }

    Pair<RelNode, Map<Integer, Integer>> bottomProjectPair =
        encodePusher.getBottomProject(filter.getInput());
    RelNode bottomProject = bottomProjectPair.getKey();
    // The condition is reused unchanged, so it relies on the bottom project keeping the filter's
    // input columns at their original positions.
    RelNode newFilter = OdpsPhysicalFilter.create(bottomProject, filter.getCondition());

    Set<Integer> projectPushDownColumns = encodePusher.getProjectPushDownColumns();
    List<RexNode> newTopProjects = Lists.newArrayList();
    for (int i = 0; i < project.getProjects().size(); ++i) {
      RexNode rexNode = project.getProjects().get(i);
      if (projectPushDownColumns.contains(i)) {
        RexInputRef originInputRef = (RexInputRef) ((RexCall) rexNode).getOperands().get(0);
        // A pushed expression becomes a reference to its column in the bottom project, falling
        // back to the original index when the map has no entry.
        Integer mappingIndex = bottomProjectPair.getValue().get(originInputRef.getIndex());
        RexInputRef newInputRef = rexBuilder.makeInputRef(newFilter,
            mappingIndex == null ? originInputRef.getIndex() : mappingIndex);
        newTopProjects.add(newInputRef);
      } else {
        // Other expressions keep their original references, which again depends on column
        // positions below the filter being unchanged.
        newTopProjects.add(rexNode);
      }
    }

    OdpsPhysicalProject newTopProject =
        OdpsPhysicalProject.create(newFilter, newTopProjects, project.getRowType().getFieldNames());
    // A trivial top project is dropped, and the new filter takes the place of the matched project.
    if (OdpsRelOptUtils.isTrivial(newTopProject)) {
      relOptRuleCall.transformTo(newFilter);
    } else {
      relOptRuleCall.transformTo(newTopProject);
    }
  }
}
