/*
 * Pushes ENCODE calls from an upper physical Project into the physical Project directly beneath
 * it. onMatch scans the top expressions for ENCODE(ref, dict) and builds one replacement per
 * referenced bottom column: a new ENCODE over a plain input reference, or the DECODE operand
 * itself when the bottom column is a DECODE with an equal dictionary literal. Columns seen with
 * differing dictionaries are dropped. The new bottom Project either overwrites a column in place
 * or appends an extra column when the original value is still referenced upstream. Top ENCODEs
 * then become input references to that result.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

/**
 * 将上层Project中的ENCODE下推到下层Project
 *
 * 下层对应列为InputRef时，在下层构造ENCODE；
 * 下层对应列为使用相同字典的DECODE时，ENCODE与DECODE相互抵消。
 */
public class EncodeProjectTransposeRule extends OdpsRelOptRule {
  public static final EncodeProjectTransposeRule INSTANCE = new EncodeProjectTransposeRule();

  public EncodeProjectTransposeRule() {
    // The top operand must pass EncodeUtils.ENCODE_PUSHDOWN_PREDICATE; the child operand accepts
    // any OdpsPhysicalProject in the ODPS convention.
    super(operandJ(OdpsPhysicalProject.class,
                   OdpsRel.CONVENTION,
                   EncodeUtils.ENCODE_PUSHDOWN_PREDICATE,
                   operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, p -> true, any())),
          "EncodeProjectTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall relOptRuleCall) {
    OdpsPhysicalProject project = relOptRuleCall.rel(0);
    OdpsPhysicalProject bottomProject = relOptRuleCall.rel(1);
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) relOptRuleCall.getMetadataQuery();
    RexBuilder rexBuilder = project.getCluster().getRexBuilder();

    OdpsRelContext context = OdpsRelContext.getInstance(project.getCluster());

    // 1. 获得下推的Project映射
    // Key: index of RexInputRef; Value: Encode RexNode
    Map<Integer, RexNode> inputColumn2EncodeMap = Maps.newHashMap();
    // Columns whose ENCODEs in the top Project use more than one dictionary are not pushed down.
    Map<Integer, RexLiteral> inputColumn2DictMap = Maps.newHashMap();
    Set<Integer> conflictColumns = Sets.newHashSet();
    for (RexNode rexNode : project.getProjects()) {
      if (EncodeUtils.isEncodeFunction(rexNode)) {
        RexCall encodeCall = (RexCall) rexNode;
        // The casts presume each ENCODE has a RexInputRef as first operand and a RexLiteral
        // dictionary as second; any other shape throws ClassCastException here.
        int inputColumn = ((RexInputRef) encodeCall.getOperands().get(0)).getIndex();
        RexLiteral dictLiteral = (RexLiteral) encodeCall.getOperands().get(1);
        // putIfAbsent returns the first dictionary recorded for the column, so a later different
        // literal marks a conflict; e.g. ENCODE($2, d1) then ENCODE($2, d2) puts 2 into
        // conflictColumns.
        RexLiteral firstDict = inputColumn2DictMap.putIfAbsent(inputColumn, dictLiteral);
        if (firstDict != null && !firstDict.equals(dictLiteral)) {
          conflictColumns.add(inputColumn);
        }
        // The top reference indexes the bottom Project's output, so this is the expression that
        // produces that column; expressions that are neither a plain reference nor a DECODE leave
        // the column unpushed.
        RexNode inputRexNode = bottomProject.getProjects().get(inputColumn);

        if (inputRexNode instanceof RexInputRef) {
          // 构造Encode
          RexCall bottomEncodeCall = (RexCall) rexBuilder.makeCall(
              encodeCall.getType(),
              encodeCall.getOperator(),
              Lists.newArrayList(inputRexNode, dictLiteral));

          // A later ENCODE on the same column overwrites this entry, which is harmless because a
          // differing dictionary makes the column conflicting and it is removed below.
          inputColumn2EncodeMap.put(inputColumn, bottomEncodeCall);
        } else if (inputRexNode instanceof RexCall && EncodeUtils.isDecodeFunction(inputRexNode)) {
          RexCall bottomDecodeCall = (RexCall) inputRexNode;
          RexLiteral bottomDictLiteral = (RexLiteral) bottomDecodeCall.getOperands().get(1);
          if (dictLiteral.equals(bottomDictLiteral)) {
            // ENCODE(DECODE(x, d), d) collapses to x, and the context counter is bumped once per
            // such ENCODE.
            inputColumn2EncodeMap.put(inputColumn, bottomDecodeCall.getOperands().get(0));
            context.increaseEncodingCollapseCount();
          }
        }
      }
    }

    // Removal waits until the whole scan is done, because a conflict can only surface after the
    // column's first replacement was already recorded.
    inputColumn2EncodeMap.keySet().removeAll(conflictColumns);

    if (inputColumn2EncodeMap.isEmpty()) {
      // 未命中
      return;
    }

    // 2. 已下推的column如果在上层Project中仍被引用，那么下层需要额外增加column，而不是替换原column
    EncodeUtils.OriginDataRefCounter projectCounter =
        new EncodeUtils.OriginDataRefCounter(inputColumn2EncodeMap.keySet());
    project.getProjects().forEach(e -> {
      Void v = e.accept(projectCounter);
    });

    // 在上层Project中仍被引用的ColumnIndex
    Set<Integer> topProjectRefColumns = Sets.newHashSet();
    // A positive count means the original bottom value is still needed above, so that column must
    // keep its old expression and get an extra encoded column instead.
    projectCounter.getReferenceCount().entrySet().forEach(e -> {
      if (e.getValue() > 0) {
        topProjectRefColumns.add(e.getKey());
      }
    });

    // 3. 构造新的BottomProject
    List<RexNode> newBottomProjectRexNodes = Lists.newArrayList(bottomProject.getProjects());
    List<String> newBottomProjectFieldNames = Lists.newArrayList(bottomProject.getRowType().getFieldNames());

    // key: 原column index; value: 新BottomProject中的column index
    Map<Integer, Integer> pushDownMapping = Maps.newHashMap();

    // Extra columns are appended after the existing bottom fields and named encode_extra_col_0,
    // _1, … in map iteration order; with 5 bottom fields the first extra column lands at index 5.
    int extraColumnCount = 0;
    for (Map.Entry<Integer, RexNode> entry : inputColumn2EncodeMap.entrySet()) {
      if (topProjectRefColumns.contains(entry.getKey())) {
        // 需要额外增加column
        newBottomProjectRexNodes.add(entry.getValue());
        newBottomProjectFieldNames.add("encode_extra_col_" + extraColumnCount);
        pushDownMapping.put(entry.getKey(), newBottomProjectRexNodes.size() - 1);

        ++extraColumnCount;
      } else {
        // Replacing in place keeps the bottom row width unchanged, so the indexes of every other
        // bottom column stay valid for the top Project.
        pushDownMapping.put(entry.getKey(), entry.getKey());
        newBottomProjectRexNodes.set(entry.getKey(), entry.getValue());
      }
    }

    OdpsPhysicalProject newBottomProject = OdpsPhysicalProject.create(
        bottomProject.getInput(),
        newBottomProjectRexNodes,
        newBottomProjectFieldNames);

    // 4. 构造新的TopProject

    List<RexNode> newTopProjectRexNodes = Lists.newArrayList(project.getProjects());
    // fieldCount tracks each top expression's position, so a replacement lands in the same output
    // slot and the original top field names still fit.
    int fieldCount = 0;

    for (RexNode rexNode : project.getProjects()) {
      if (EncodeUtils.isEncodeFunction(rexNode)) {
        RexCall encodeCall = (RexCall) rexNode;
        int inputColumn = ((RexInputRef) encodeCall.getOperands().get(0)).getIndex();
        Integer mapRef = pushDownMapping.get(inputColumn);
        // Conflicting columns have no mapping, so their ENCODEs stay unchanged and are now
        // evaluated over the new bottom Project.
        if (mapRef != null) {
          // Each ENCODE in the top Project becomes a plain reference to the pushed column. Every
          // ENCODE on that column is replaced; all of them use the same dictionary as the one
          // pushed.
          RexInputRef inputRef = rexBuilder.makeInputRef(newBottomProject, mapRef);
          newTopProjectRexNodes.set(fieldCount, inputRef);
        }
      }
      ++fieldCount;
    }

    OdpsPhysicalProject newTopProject = OdpsPhysicalProject.create(
        newBottomProject,
        newTopProjectRexNodes,
        project.getRowType().getFieldNames());

    // When OdpsRelOptUtils.isTrivial accepts the new top Project, the new bottom Project alone is
    // registered as the equivalent.
    if (OdpsRelOptUtils.isTrivial(newTopProject)) {
      relOptRuleCall.transformTo(newBottomProject);
    } else {
      relOptRuleCall.transformTo(newTopProject);
    }
  }
}
