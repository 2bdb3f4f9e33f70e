/*
 * Applies Calcite's AggregateRemoveRule to OdpsLogicalAggregate nodes with the ODPS logical
 * builder; onMatch only delegates to the parent.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.rules.AggregateRemoveRule;
import org.apache.calcite.tools.RelBuilderFactory;

public class OdpsAggregateRemoveRule extends AggregateRemoveRule {

  /**
   * Shared instance bound to OdpsLogicalAggregate and OdpsRelFactories.LOGICAL_BUILDER.
   */
  public static final OdpsAggregateRemoveRule INSTANCE = new OdpsAggregateRemoveRule(
      OdpsLogicalAggregate.class,
      OdpsRelFactories.LOGICAL_BUILDER);

  public OdpsAggregateRemoveRule(Class<? extends Aggregate> aggregateClass, RelBuilderFactory relBuilderFactory) {
    super(aggregateClass, relBuilderFactory);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    super.onMatch(call);
  }
}
