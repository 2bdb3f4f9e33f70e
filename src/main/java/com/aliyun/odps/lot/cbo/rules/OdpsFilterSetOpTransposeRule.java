package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;

import org.apache.calcite.rel.rules.FilterSetOpTransposeRule;

/**
 * Pushes a filter into each input of a union, intersect or minus.
 */
public class OdpsFilterSetOpTransposeRule extends FilterSetOpTransposeRule {

  public static final OdpsFilterSetOpTransposeRule INSTANCE = new OdpsFilterSetOpTransposeRule();

  private OdpsFilterSetOpTransposeRule() {
    // The filters copied into each set-op input are built with OdpsRelFactories.LOGICAL_BUILDER.
    super(OdpsRelFactories.LOGICAL_BUILDER);
  }
}
