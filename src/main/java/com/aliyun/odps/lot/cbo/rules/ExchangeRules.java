/*
 * Holds three planner rules as shared singletons. Each matches a node still in the NONE
 * convention, asks the planner for its input in the ODPS convention, and registers the physical
 * replacement as equivalent to the matched node. The exchange rule passes an empty collation, so
 * only the sort-exchange rule orders rows within each target.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.SortExchange;

/**
 * Physical implementations of logical exchanges and sorts: an exchange (or sort exchange) becomes
 * a streamline write and read pair that shuffles by its distribution (and sorts by its collation
 * within each target); a sort becomes a physical sort over its input distributed as the sort's
 * distribution trait asks.
 */
public final class ExchangeRules {

  /**
   * Only the static rule instances are used, so the class itself is never instantiated.
   */
  private ExchangeRules() {
  }

  public static final RelOptRule EXCHANGE = new ExchangeRule();
  public static final RelOptRule SORT_EXCHANGE_RULE = new SortExchangeRule();
  public static final RelOptRule SORT = new SortRule();

  private static class ExchangeRule extends OdpsRelOptRule {
    ExchangeRule() {
      // SortExchange extends Exchange, so without this predicate a sort exchange would match both
      // this rule and SortExchangeRule and lose its collation here.
      super(operandJ(Exchange.class, Convention.NONE, e -> !(e instanceof SortExchange), any()),
          "OdpsExchangeRule");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      Exchange exchange = call.rel(0);
      // A physical shuffle needs a physical input; convertRequired asks the planner for the
      // input's equivalent in the ODPS convention.
      RelNode input = convertRequired(exchange.getInput(), OdpsRel.CONVENTION);
      // The empty collation means a plain exchange shuffles rows without ordering them inside each
      // target.
      call.transformTo(repartition(input, exchange.getDistribution(), OdpsRelCollations.EMPTY, true));
    }
  }

  private static class SortExchangeRule extends OdpsRelOptRule {
    SortExchangeRule() {
      // The predicate accepts every sort exchange; the NONE convention in the operand keeps
      // physical nodes from being matched again.
      super(operandJ(SortExchange.class, Convention.NONE, e -> true, any()),
          "OdpsSortExchangeRule");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      SortExchange exchange = call.rel(0);
      RelNode input = convertRequired(exchange.getInput(), OdpsRel.CONVENTION);
      call.transformTo(
          repartition(input, exchange.getDistribution(), exchange.getCollation(), true));
    }
  }

  private static class SortRule extends OdpsRelOptRule {
    SortRule() {
      super(operandJ(Sort.class, Convention.NONE, s -> true, any()), "OdpsSortRule");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      Sort sort = call.rel(0);
      // This is null when the trait set holds no distribution trait; the input then keeps its own
      // distribution.
      RelDistribution distribution =
          sort.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
      RelTraitSet inputTraits = sort.getInput().getTraitSet().replace(OdpsRel.CONVENTION);
      if (distribution != null) {
        // For example, a sort whose traits ask for a hash distribution on key k requires its input
        // hashed on k, so each instance sorts only its own partition.
        inputTraits = inputTraits.replace(distribution);
      }
      RelNode input = convertRequired(sort.getInput(), inputTraits);
      RelNode physical;
      // An OdpsSort also carries a limit range, which only this create overload takes.
      if (sort instanceof OdpsSort) {
        physical = OdpsPhysicalSort.create(input, sort.getCollation(),
            ((OdpsSort) sort).getLimitRange(), sort.offset, sort.fetch);
      } else {
        // Any other Sort is built with its collation, offset and fetch only.
        physical = OdpsPhysicalSort.create(input, sort.getCollation(), sort.offset, sort.fetch);
      }
      call.transformTo(physical);
    }
  }
}
