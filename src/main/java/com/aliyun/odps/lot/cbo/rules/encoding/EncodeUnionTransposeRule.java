/*
 * Pushes ENCODE calls from a Project above a physical Union into each Union input. One
 * EncodeUtils.EncodePusher is built, and its pushed column set is checked before any input is
 * visited. getBottomProject then wraps each input in turn, and the Union is rebuilt over the
 * wrapped inputs with the old traits and collation. Pushed ENCODEs in the top Project become input
 * references to the new Union, remapped using the map returned for the last input. That map is
 * only correct if every input's bottom Project puts the pushed columns at the same indexes.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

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

/**
 * Union上ENCODE下推
 *
 * <p>
 * Before
 *   Project($0=[ENCODE($0, VS_XX)])
 *     OdpsPhysicalUnion
 *       OdpsPhysicalProject([$0,$1])
 *       OdpsPhysicalProject([REFERENCETENSOR($0, col0), $1])
 *
 * <p>
 * After
 * Project($0=[$0])
 *   OdpsPhysicalUnion
 *     Project($0=[ENCODE($0, VS_XX), $1])
 *       OdpsPhysicalProject([$0, $1])
 *     Project($0=[ENCODE(REFERENCETENSOR($0, col0), VS_XX), $1])
 *       OdpsPhysicalProject([REFERENCETENSOR($0, col0), $1])
 *
 */
public class EncodeUnionTransposeRule extends OdpsRelOptRule {
  public static final EncodeUnionTransposeRule INSTANCE = new EncodeUnionTransposeRule();

  public EncodeUnionTransposeRule() {
    super(operandJ(OdpsPhysicalProject.class,
            OdpsRel.CONVENTION,
            EncodeUtils.ENCODE_PUSHDOWN_PREDICATE,
            operandJ(OdpsPhysicalUnion.class,
                OdpsRel.CONVENTION,
                union -> true,
                any())),
        "EncodeUnionTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall relOptRuleCall) {
    OdpsPhysicalProject project = relOptRuleCall.rel(0);
    OdpsPhysicalUnion union = relOptRuleCall.rel(1);
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) relOptRuleCall.getMetadataQuery();

    RexBuilder rexBuilder = project.getCluster().getRexBuilder();

    EncodeUtils.EncodePusher encodePusher = new EncodeUtils.EncodePusher(project, union, null, null);
    // A null or empty pushed column set ends the match before any input is wrapped.
    if (encodePusher.getProjectPushDownColumns() == null
        || encodePusher.getProjectPushDownColumns().isEmpty()) {
      return;
    }

    List<RelNode> bottomProjects = Lists.newArrayList();

    // 上层Project使用最后一个输入的bottomProject的mapping
    Map<Integer, Integer> topProjectMapping = Maps.newHashMap();

    for (RelNode input : union.getInputs()) {
      // Every input gets its own bottom Project from the same pusher, so each branch computes the
      // same ENCODE over its own column.
      Pair<RelNode, Map<Integer, Integer>> bottomProjectPair =
          encodePusher.getBottomProject(input);

      RelNode bottomProject = bottomProjectPair.getKey();
      bottomProjects.add(bottomProject);

      // The map is overwritten on every iteration, so only the last input's mapping survives; in
      // the class comment's two-input example, the second input's mapping is used.
      topProjectMapping = bottomProjectPair.getValue();
    }

    // The rebuilt Union keeps the original traits and collation and takes the wrapped inputs in
    // their original order.
    RelNode newUnion = OdpsPhysicalUnion.create(union.getTraitSet(), bottomProjects, union.getCollation());

    // 已下推的Project column处理
    Set<Integer> projectPushDownColumns = encodePusher.getProjectPushDownColumns();
    List<RexNode> newTopProjects = Lists.newArrayList();
    for (int i = 0; i < project.getProjects().size(); ++i) {
      RexNode rexNode = project.getProjects().get(i);

      if (projectPushDownColumns.contains(i)) {
        RexInputRef originInputRef = (RexInputRef) ((RexCall) rexNode).getOperands().get(0);
        // Without a map entry the original index is reused; e.g. ENCODE($0, d) with no entry
        // becomes $0 over the new Union.
        Integer mappingIndex = topProjectMapping.get(originInputRef.getIndex());
        RexInputRef newInputRef = rexBuilder.makeInputRef(
            newUnion, (mappingIndex == null) ? originInputRef.getIndex() : mappingIndex);
        newTopProjects.add(newInputRef);
      } else {
        // Expressions that were not pushed are copied without any index remapping.
        newTopProjects.add(rexNode);
      }
    }

    OdpsPhysicalProject newTopProject = OdpsPhysicalProject.create(
        newUnion,
        newTopProjects,
        project.getRowType().getFieldNames());

    // When the new top Project is trivial, the rebuilt Union is registered as the equivalent.
    if (OdpsRelOptUtils.isTrivial(newTopProject)) {
      relOptRuleCall.transformTo(newUnion);
    } else {
      relOptRuleCall.transformTo(newTopProject);
    }
  }
}
