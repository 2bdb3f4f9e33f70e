package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;

import org.apache.calcite.rel.rules.AggregateJoinTransposeRule;

/**
 * Pushes an aggregate below an inner join of its input, aggregating each side on its join keys and group keys first.
 */
public class OdpsAggregateJoinTransposeRule extends AggregateJoinTransposeRule {

  public static final OdpsAggregateJoinTransposeRule INSTANCE = new OdpsAggregateJoinTransposeRule();

  private OdpsAggregateJoinTransposeRule() {
    // The last argument is true, so aggregate calls are split across the join sides as well, not
    // just pure grouping.
    super(OdpsLogicalAggregate.class, OdpsLogicalJoin.class, OdpsRelFactories.LOGICAL_BUILDER, true);
  }
}
