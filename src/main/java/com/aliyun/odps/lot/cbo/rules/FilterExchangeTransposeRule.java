/*
 * Both rule instances share this class and differ only in the exchange class of the child operand.
 * Each matches a filter in the NONE convention that sits directly on that exchange, then swaps the
 * two nodes.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.LogicalSortExchange;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.util.Collections;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.logical.LogicalExchange;

/**
 * Pushes a deterministic filter below a shuffle (an exchange or a sort exchange), so fewer rows
 * are shuffled; the shuffle keeps its distribution and order.
 */
public class FilterExchangeTransposeRule extends OdpsRelOptRule {

  public static final RelOptRule FILTER_EXCHANGE_TRANSPOSE_RULE =
      new FilterExchangeTransposeRule(LogicalExchange.class, "FilterExchangeTransposeRule");

  public static final RelOptRule FILTER_SORT_EXCHANGE_TRANSPOSE_RULE =
      new FilterExchangeTransposeRule(LogicalSortExchange.class,
          "FilterSortExchangeTransposeRule");

  private FilterExchangeTransposeRule(Class<? extends Exchange> exchangeClass,
                                      String description) {
    // The predicate rejects a nondeterministic condition, because moving it below the shuffle
    // changes where and in which order it is evaluated.
    super(operandJ(Filter.class, Convention.NONE,
        f -> OdpsRelOptUtils.isDeterministic(f.getCondition()),
        operand(exchangeClass, any())), description);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Filter filter = call.rel(0);
    Exchange exchange = call.rel(1);
    // An exchange keeps its input's row type, so the condition's column references stay valid over
    // the exchange's input; the filter keeps its traits.
    RelNode newFilter = filter.copy(filter.getTraitSet(), exchange.getInput(),
        filter.getCondition());
    // The exchange is copied with its own traits, so its distribution and collation are unchanged
    // above the filter.
    call.transformTo(exchange.copy(exchange.getTraitSet(), Collections.singletonList(newFilter)));
  }
}
