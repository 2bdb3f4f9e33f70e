package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;

/**
 * Table function scan over a Decode Project: when the scan passes its input columns through as its first output columns, the decoded fields its call does not read are decoded above the scan instead.
 */
public class TableScanFunctionDecodeTransposeRule extends OdpsRelOptRule {

  public static final TableScanFunctionDecodeTransposeRule INSTANCE = new TableScanFunctionDecodeTransposeRule();

  public TableScanFunctionDecodeTransposeRule() {
    super(operandJ(OdpsPhysicalTableScanFunctionScan.class, OdpsRel.CONVENTION, r -> true,
        operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.DECODE_PULLUP_PREDICATE, any())),
        "TableScanFunctionDecodeTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalTableScanFunctionScan rel = call.rel(0);
    OdpsPhysicalProject project = call.rel(1);
    Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields = EncodeUtils.getDecodePackeges(project);
    // Fields the node computes with stay decoded below it.
    usedFields(rel).forEach(decodeFields::remove);
    Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields = topFields(rel, decodeFields);
    if (topFields.isEmpty()) {
      return;
    }
    decodeFields.keySet().retainAll(sourcesOf(rel, topFields.keySet()));
    RelNode newInput = EncodeUtils.createBottomProjectAfterDecodePullup(project, decodeFields);
    if (OdpsRelOptUtils.isTrivial((OdpsPhysicalProject) newInput)) {
      newInput = newInput.getInput(0);
    }
    RelNode newRel = rel.copy(rel.getTraitSet(), Collections.singletonList(newInput));
    call.transformTo(EncodeUtils.createTopProjectAfterDecodePullup(newRel, topFields));
  }

  private static Set<Integer> usedFields(OdpsPhysicalTableScanFunctionScan scan) {
    EncodeUtils.InputRefCollector collector = new EncodeUtils.InputRefCollector();
    scan.getCall().accept(collector);
    return new java.util.HashSet<>(collector.getInputRefs());
  }

  private static Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields(
      OdpsPhysicalTableScanFunctionScan scan,
      Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields) {
    org.apache.calcite.rel.type.RelDataType inputType = scan.getInput(0).getRowType();
    java.util.List<String> outputNames = scan.getRowType().getFieldNames();
    if (outputNames.size() < inputType.getFieldCount()
        || !outputNames.subList(0, inputType.getFieldCount()).equals(inputType.getFieldNames())) {
      return new HashMap<>();
    }
    return new HashMap<>(decodeFields);
  }

  private static Set<Integer> sourcesOf(OdpsPhysicalTableScanFunctionScan scan,
                                        Set<Integer> outputs) {
    return outputs;
  }
}
