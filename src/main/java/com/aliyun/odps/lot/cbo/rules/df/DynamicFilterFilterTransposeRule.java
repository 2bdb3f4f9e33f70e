/*
 * Pushes a dynamic-filter consumer below an ODPS filter whose condition is deterministic, under a
 * HepPlanner only. The consumer keeps its keys, and the filter is rebuilt on top of it.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import java.util.Collections;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.rel.RelNode;

public class DynamicFilterFilterTransposeRule extends OdpsRelOptRule {
  public static final DynamicFilterFilterTransposeRule INSTANCE =
      new DynamicFilterFilterTransposeRule();

  public DynamicFilterFilterTransposeRule() {
    // Requiring a deterministic condition means the filter gives the same rows whether it runs
    // before or after the consumer.
    super(
        operand(
            DynamicFilterConsumer.class,
            operandJ(OdpsPhysicalFilter.class,
                     OdpsRel.CONVENTION,
                     filter ->
                         OdpsRelOptUtils.isDeterministic(filter.getCondition()),
                     any())),
        "DynamicFilterFilterTransposeRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    return call.getPlanner() instanceof HepPlanner;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    DynamicFilterConsumer upFilter = call.rel(0);
    OdpsPhysicalFilter bottomFilter = call.rel(1);

    // Keys are reused as they are because a filter's output row has the same columns as its input.
    RelNode newNode = upFilter.copy(bottomFilter.getInput(), upFilter.getFilterSrc(),
                                    upFilter.getKeys());
    // Rebuilds the original filter with its condition and traits over the moved consumer.
    newNode = bottomFilter.copy(bottomFilter.getTraitSet(), Collections.singletonList(newNode));

    call.transformTo(newNode);
  }
}
