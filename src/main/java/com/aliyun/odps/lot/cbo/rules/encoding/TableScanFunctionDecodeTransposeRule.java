package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Table function scan over a Decode Project: when the scan passes its input columns through as its first output columns, the decoded fields its call does not read are decoded above the scan instead.
 */
public class TableScanFunctionDecodeTransposeRule
    extends DecodeTransposeRule<OdpsPhysicalTableScanFunctionScan> {

  public static final TableScanFunctionDecodeTransposeRule INSTANCE = new TableScanFunctionDecodeTransposeRule();

  public TableScanFunctionDecodeTransposeRule() {
    super(OdpsPhysicalTableScanFunctionScan.class, "TableScanFunctionDecodeTransposeRule");
  }

  @Override
  Set<Integer> usedFields(OdpsPhysicalTableScanFunctionScan scan) {
    EncodeUtils.InputRefCollector collector = new EncodeUtils.InputRefCollector();
    // The fields the call reads stay decoded below the scan.
    scan.getCall().accept(collector);
    return new java.util.HashSet<>(collector.getInputRefs());
  }

  @Override
  Map<Integer, DictionaryEncodeInfo.DecodePackage> topFields(
      OdpsPhysicalTableScanFunctionScan scan,
      Map<Integer, DictionaryEncodeInfo.DecodePackage> decodeFields) {
    org.apache.calcite.rel.type.RelDataType inputType = scan.getInput(0).getRowType();
    java.util.List<String> outputNames = scan.getRowType().getFieldNames();
    // Output i matches input field i only when the outputs begin with the input fields by name.
    // Otherwise the empty map makes onMatch do nothing.
    if (outputNames.size() < inputType.getFieldCount()
        || !outputNames.subList(0, inputType.getFieldCount()).equals(inputType.getFieldNames())) {
      return new HashMap<>();
    }
    // The default sourcesOf maps output i back to input i, which the prefix check makes valid.
    return new HashMap<>(decodeFields);
  }
}
