/*
 * Moves ENCODE calls from a Project above a physical Sort to beneath the Sort.
 * EncodeUtils.EncodePusher builds a new Project over the Sort's input, together with a map from
 * the old column index to the index of the pushed column. The Sort is copied onto that Project,
 * and each pushed top expression becomes an input reference to the Sort's output. Top expressions
 * that were not pushed are kept as they are; if the new top Project is trivial, the copied Sort is
 * registered instead.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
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

/**
 * 将Sort上层Project中的ENCODE下推到Sort之下
 *
 * <p>
 * 在Sort的输入上构造新的Project计算ENCODE，上层Project改为引用下推后的column。
 */
public class EncodeSortTransposeRule extends OdpsRelOptRule {
  public static final EncodeSortTransposeRule INSTANCE = new EncodeSortTransposeRule();

  public EncodeSortTransposeRule() {
    super(operandJ(OdpsPhysicalProject.class,
                   OdpsRel.CONVENTION,
                   EncodeUtils.ENCODE_PUSHDOWN_PREDICATE,
                   operandJ(OdpsPhysicalSort.class, OdpsRel.CONVENTION, sort -> true, any())),
          "EncodeSortTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall relOptRuleCall) {
    OdpsPhysicalProject project = (OdpsPhysicalProject) relOptRuleCall.rel(0);
    OdpsPhysicalSort sort = (OdpsPhysicalSort) relOptRuleCall.rel(1);
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) relOptRuleCall.getMetadataQuery();

    RexBuilder rexBuilder = project.getCluster().getRexBuilder();

    // The two nulls fill the slots where the table-function rule passes an output-to-input column
    // mapping and a collection of input references.
    EncodeUtils.EncodePusher encodePusher = new EncodeUtils.EncodePusher(project, sort, null, null);

    Pair<RelNode, Map<Integer, Integer>> bottomProjectPair = encodePusher.getBottomProject(sort.getInput());
    // A null pair ends the match without any transformation.
    if (bottomProjectPair == null) {
      return;
    }

    // 构造新的Sort
    RelNode newSort = sort.copy(
      sort.getTraitSet(), Lists.newArrayList(bottomProjectPair.left));

    // 已下推的Project column处理
    Set<Integer> projectPushDownColumns = encodePusher.getProjectPushDownColumns();

    List<RexNode> newTopProjects = Lists.newArrayList();
    for (int i = 0; i < project.getProjects().size(); ++i) {
      RexNode rexNode = project.getProjects().get(i);

      if (projectPushDownColumns.contains(i)) {
        // Pushed positions are cast as ENCODE calls over an input reference, and that reference's
        // index is looked up in the pusher's map.
        RexInputRef originInputRef = (RexInputRef) ((RexCall) rexNode).getOperands().get(0);
        Integer mappingIndex = bottomProjectPair.getValue().get(originInputRef.getIndex());
        RexInputRef newInputRef = rexBuilder.makeInputRef(
            newSort, (mappingIndex == null) ? originInputRef.getIndex() : mappingIndex);
        newTopProjects.add(newInputRef);
      } else {
        // Expressions that were not pushed are copied without any index remapping.
        newTopProjects.add(rexNode);
      }
    }

    OdpsPhysicalProject newTopProject = OdpsPhysicalProject.create(
        newSort,
        newTopProjects,
        project.getRowType().getFieldNames());

    // When the new top Project is trivial, the copied Sort is registered as the equivalent.
    if (OdpsRelOptUtils.isTrivial(newTopProject)) {
      relOptRuleCall.transformTo(newSort);
    } else {
      relOptRuleCall.transformTo(newTopProject);
    }
  }
}
