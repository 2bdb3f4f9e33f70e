package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;

import org.apache.calcite.rel.rules.FilterAggregateTransposeRule;

/**
 * Pushes the conjuncts of a filter that only read group keys below the aggregate.
 */
public class OdpsFilterAggregateTransposeRule extends FilterAggregateTransposeRule {

  public static final OdpsFilterAggregateTransposeRule INSTANCE = new OdpsFilterAggregateTransposeRule();

  private OdpsFilterAggregateTransposeRule() {
    // Only OdpsLogicalFilter over OdpsLogicalAggregate matches. Conjuncts that read aggregate
    // results stay above the aggregate.
    super(OdpsLogicalFilter.class, OdpsRelFactories.LOGICAL_BUILDER, OdpsLogicalAggregate.class);
  }
}
