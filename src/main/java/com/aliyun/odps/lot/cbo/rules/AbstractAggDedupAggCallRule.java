/*
 * Replaces an unconverted AbstractAggregate whose aggregate call list holds duplicates with the
 * node built by deduplicateAggregateCalls, then drops the original's importance to zero.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.util.Util;

public class AbstractAggDedupAggCallRule extends OdpsRelOptRule {

  public static final AbstractAggDedupAggCallRule INSTANCE = new AbstractAggDedupAggCallRule();

  protected AbstractAggDedupAggCallRule() {
    super(
        operandJ(
            AbstractAggregate.class,
            Convention.NONE,
            agg -> !Util.isDistinct(agg.getAggCallList()),
            any()),
        "AbstractAggDedupAggCallRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    AbstractAggregate agg = call.rel(0);

    RelNode newNode = agg.deduplicateAggregateCalls(call.builder());
    call.transformTo(newNode);

    // lower the importance of the original aggregate so it is not matched again
    call.getPlanner().setImportance(agg, 0.0);
  }
}
