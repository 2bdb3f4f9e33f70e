package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;

import org.apache.calcite.rel.rules.FilterTableFunctionTransposeRule;

/**
 * Pushes a filter below a table function scan whose output columns come straight from its input.
 */
public class OdpsFilterTableFunctionScanRule extends FilterTableFunctionTransposeRule {

  public static final OdpsFilterTableFunctionScanRule INSTANCE = new OdpsFilterTableFunctionScanRule();

  private OdpsFilterTableFunctionScanRule() {
    // The filters pushed below the table function scan are built with
    // OdpsRelFactories.LOGICAL_BUILDER.
    super(OdpsRelFactories.LOGICAL_BUILDER);
  }
}
