package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;

import org.apache.calcite.rel.rules.FilterMergeRule;

/**
 * Merges a filter into the filter below it.
 */
public class OdpsFilterMergeRule extends FilterMergeRule {

  public static final OdpsFilterMergeRule INSTANCE = new OdpsFilterMergeRule();

  private OdpsFilterMergeRule() {
    // New filters are made through OdpsRelFactories.LOGICAL_BUILDER rather than the default
    // factories.
    super(OdpsRelFactories.LOGICAL_BUILDER);
  }
}
