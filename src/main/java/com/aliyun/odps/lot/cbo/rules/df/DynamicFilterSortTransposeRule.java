/*
 * Moves a dynamic (runtime) filter below an OdpsPhysicalSort during HepPlanner runs. A copy of the
 * filter is placed on the Sort's input. A consumer keeps the Sort above that copy. A producer copy
 * replaces the whole match, so the Sort is dropped.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import java.util.Collections;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.rel.RelNode;

/**
 * DynamicFilter(Runtime Filter)下推到Sort之前
 */
public class DynamicFilterSortTransposeRule extends OdpsRelOptRule {
  public static final DynamicFilterSortTransposeRule INSTANCE = new DynamicFilterSortTransposeRule();

  public DynamicFilterSortTransposeRule() {
    super(operand(
        OdpsPhysicalDynamicFilter.class,
        operand(OdpsPhysicalSort.class, any())
    ),
        "DynamicFilterSortTransposeRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    // Calls from any other planner are refused, so under those planners the filter stays above the
    // Sort.
    return call.getPlanner() instanceof HepPlanner;
  }

  /**
   * DynamicFilter
   *   |
   * Sort
   *   |
   * scan/other node
   *    =>
   * Sort
   *   |
   * DynamicFilter
   *   |
   * scan/other node
   *
   * A producer is placed directly on the input and the Sort is dropped.
   */
  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalDynamicFilter dynamicFilter = (OdpsPhysicalDynamicFilter) call.rel(0);
    OdpsPhysicalSort sort = (OdpsPhysicalSort) call.rel(1);

    // The copy keeps the filter's source and keys and changes only its input.
    RelNode newNode = dynamicFilter.copy(sort.getInput(), dynamicFilter.getFilterSrc(),
        dynamicFilter.getKeys());
    if (dynamicFilter.getType() == OdpsPhysicalDynamicFilter.EndPointType.CONSUMER) {
      // The rebuilt Sort keeps its original trait set, so its ordering is still applied above the
      // filter.
      newNode = sort.copy(sort.getTraitSet(), Collections.singletonList(newNode));
    }

    call.transformTo(newNode);
  }

}
