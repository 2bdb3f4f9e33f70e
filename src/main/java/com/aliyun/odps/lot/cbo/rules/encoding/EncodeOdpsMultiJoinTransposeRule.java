/*
 * Optimizer rule that moves the encode calls of a project satisfying the encode pushdown predicate
 * below the multi-join directly under it. It collects the columns referenced by each join item's
 * left filters, right filters and non-equal expressions. These columns, together with a map from
 * join output columns to the join's internal input columns, are handed to EncodePusher.
 * pushThroughJoin does the rewrite and returns the new top project, and when that project is
 * trivial its input replaces the matched project.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Project;

public class EncodeOdpsMultiJoinTransposeRule extends OdpsRelOptRule {

  public final static EncodeOdpsMultiJoinTransposeRule INSTANCE =
      new EncodeOdpsMultiJoinTransposeRule();

  public EncodeOdpsMultiJoinTransposeRule() {
    super(operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION,
        EncodeUtils.ENCODE_PUSHDOWN_PREDICATE,
        operandJ(OdpsMultiJoin.class, OdpsRel.CONVENTION, filter -> true, any())),
        "EncodeOdpsMultiJoinTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall relOptRuleCall) {
    OdpsPhysicalProject project = relOptRuleCall.rel(0);
    OdpsMultiJoin odpsMultiJoin = relOptRuleCall.rel(1);
    // Needed because semi and anti join inputs occupy internal columns but produce no output
    // columns, so output and internal positions can differ.
    Map<Integer, Integer> joinToInputColumnMapping = constructInputColumnMapping(odpsMultiJoin);

    EncodeUtils.InputRefCollector inputRefCollector = new EncodeUtils.InputRefCollector();
    for (OdpsJoinItem joinItem : odpsMultiJoin.getJoinItems()) {
      joinItem.getLeftFilter().forEach(e -> e.accept(inputRefCollector));
      joinItem.getRightFilter().forEach(e -> e.accept(inputRefCollector));
      joinItem.getNonEqualExprs().forEach(e -> e.accept(inputRefCollector));
    }
    // Columns the join conditions and filters read are passed to the pusher along with the
    // mapping.
    Set<Integer> inputRefSet = inputRefCollector.getInputRefs();

    EncodeUtils.EncodePusher encodePusher = new EncodeUtils.EncodePusher(project, odpsMultiJoin,
        joinToInputColumnMapping, inputRefSet);

    Project newTopProject = encodePusher.pushThroughJoin();

    if (OdpsRelOptUtils.isTrivial(newTopProject)) {
      relOptRuleCall.transformTo(newTopProject.getInput());
    } else {
      relOptRuleCall.transformTo(newTopProject);
    }
  }

  // Maps join output columns to the joined inputs' columns; semi/anti join inputs add no output columns.
  private Map<Integer, Integer> constructInputColumnMapping(OdpsMultiJoin odpsMultiJoin) {
    // The first input's columns sit at the same positions in the output and inside the join.
    Map<Integer, Integer> mapping = Maps.newHashMap();
    for (int i = 0; i < odpsMultiJoin.getInput(0).getRowType().getFieldCount(); ++i) {
      mapping.put(i, i);
    }
    // The internal offset grows for every input, while the output offset grows only for
    // non-semi/anti ones. For example, with a 3-column first input, then an inner input of 2, a
    // semi input of 4 and an inner input of 1, outputs 3-4 map to 3-4 and output 5 maps to 9.
    int joinInternalOffset = odpsMultiJoin.getInput(0).getRowType().getFieldCount();
    int joinOutputOffset = joinInternalOffset;
    for (int i = 0; i < odpsMultiJoin.getJoinItems().size(); ++i) {
      OdpsJoinItem joinItem = odpsMultiJoin.getJoinItems().get(i);
      final int fieldCount = odpsMultiJoin.getInput(i + 1).getRowType().getFieldCount();
      if (!joinItem.isSemiOrAnti()) {
        for (int j = 0; j < fieldCount; ++j) {
          mapping.put(j + joinOutputOffset, j + joinInternalOffset);
        }
        joinOutputOffset += fieldCount;
      }
      joinInternalOffset += fieldCount;
    }
    return mapping;
  }
}
