/*
 * Each instance matches one node class and hands the match to a Calcite reduce rule built for that
 * class, when it has one; the sort, exchange, sort exchange, window limit filter and table sink
 * instances have none. Without a delegate, onMatch reduces only sorts, and only those with an
 * offset or a fetch. Both values are collected in order, folded together, read back in the same
 * order and put into a copy of the sort.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalSortExchange;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.logical.LogicalExchange;
import org.apache.calcite.rel.logical.LogicalWindow;
import org.apache.calcite.rel.rules.ReduceExpressionsRule;
import org.apache.calcite.rex.RexNode;

/**
 * Folds constant expressions in the expressions of a node: filter conditions, projections, join
 * conditions, window expressions and the offset and fetch of sorts. Filters, projects, joins and
 * windows are reduced the way Calcite reduces them; each instance has its own description, so
 * several of them can sit in one planner.
 */
public class OdpsReduceExpressionsRule extends ReduceExpressionsRule {

  /**
   * The delegate is built for the same class as this wrapper, so the node in call.rel(0) is the
   * one its operand expects.
   */
  public static final RelOptRule ODPS_FILTER_INSTANCE = new OdpsReduceExpressionsRule(
      OdpsLogicalFilter.class, "OdpsReduceExpressionsRule(Filter)",
      new FilterReduceExpressionsRule(OdpsLogicalFilter.class, true,
          OdpsRelFactories.LOGICAL_BUILDER));

  /**
   * Reduces the conditions of physical filters the same way as those of logical ones.
   */
  public static final RelOptRule ODPS_PHYSICAL_FILTER_INSTANCE = new OdpsReduceExpressionsRule(
      OdpsPhysicalFilter.class, "OdpsReduceExpressionsRule(PhysicalFilter)",
      new FilterReduceExpressionsRule(OdpsPhysicalFilter.class, true,
          OdpsRelFactories.LOGICAL_BUILDER));

  public static final RelOptRule ODPS_PROJECT_INSTANCE = new OdpsReduceExpressionsRule(
      OdpsLogicalProject.class, "OdpsReduceExpressionsRule(Project)",
      new ProjectReduceExpressionsRule(OdpsLogicalProject.class, true,
          OdpsRelFactories.LOGICAL_BUILDER));

  public static final RelOptRule ODPS_JOIN_INSTANCE = new OdpsReduceExpressionsRule(
      OdpsLogicalJoin.class, "OdpsReduceExpressionsRule(Join)",
      new JoinReduceExpressionsRule(OdpsLogicalJoin.class, true,
          OdpsRelFactories.LOGICAL_BUILDER));

  public static final RelOptRule ODPS_WINDOW_INSTANCE = new OdpsReduceExpressionsRule(
      LogicalWindow.class, "OdpsReduceExpressionsRule(Window)",
      new WindowReduceExpressionsRule(LogicalWindow.class, true,
          OdpsRelFactories.LOGICAL_BUILDER));

  /**
   * Has no delegate, so onMatch handles sorts itself through reduceSort.
   */
  public static final RelOptRule ODPS_SORT_INSTANCE = new OdpsReduceExpressionsRule(
      Sort.class, "OdpsReduceExpressionsRule(Sort)", null);

  /**
   * Exchanges, sort exchanges, window limit filters and table sinks hold no expressions but input
   * references; these instances leave the nodes as they are.
   */
  public static final RelOptRule ODPS_EXCHANGE_INSTANCE = new OdpsReduceExpressionsRule(
      LogicalExchange.class, "OdpsReduceExpressionsRule(Exchange)", null);

  public static final RelOptRule ODPS_SORT_EXCHANGE_INSTANCE = new OdpsReduceExpressionsRule(
      LogicalSortExchange.class, "OdpsReduceExpressionsRule(SortExchange)", null);

  public static final RelOptRule ODPS_WINDOW_LIMIT_FILTER_INSTANCE = new OdpsReduceExpressionsRule(
      OdpsLogicalWindowLimitFilter.class, "OdpsReduceExpressionsRule(WindowLimitFilter)", null);

  public static final RelOptRule TABLE_SINK_INSTANCE = new OdpsReduceExpressionsRule(
      TableSink.class, "OdpsReduceExpressionsRule(TableSink)", null);

  /**
   * This is null for instances whose nodes onMatch handles itself or leaves alone.
   */
  private final RelOptRule delegate;

  protected OdpsReduceExpressionsRule(Class<? extends RelNode> clazz, String description,
                                      RelOptRule delegate) {
    // The true argument is the match-nullability flag of ReduceExpressionsRule. The description
    // passed here is what tells the instances apart.
    super(clazz, true, OdpsRelFactories.LOGICAL_BUILDER, description);
    this.delegate = delegate;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    // With a delegate, the delegate's own reduction runs on this match and nothing else is done.
    if (delegate != null) {
      delegate.onMatch(call);
      return;
    }
    RelNode rel = call.rel(0);
    // Nodes of the other delegate-less classes fall through unchanged.
    if (rel instanceof Sort) {
      reduceSort(call, (Sort) rel);
    }
  }

  private void reduceSort(RelOptRuleCall call, Sort sort) {
    // There is nothing to fold without an offset or a fetch.
    if (sort.offset == null && sort.fetch == null) {
      return;
    }
    final List<RexNode> present = new ArrayList<>();
    if (sort.offset != null) {
      present.add(sort.offset);
    }
    if (sort.fetch != null) {
      present.add(sort.fetch);
    }
    // The list is reduced in place with no predicates from the input. A false result means nothing
    // changed, so no copy is made.
    if (!reduceExpressions(sort, present, RelOptPredicateList.EMPTY, false, true)) {
      return;
    }
    int i = 0;
    // Values are read back in the order they were added; e.g. with no offset and a fetch, the list
    // holds only the fetch, at 0, and i stays 0.
    RexNode offset = sort.offset == null ? null : present.get(i++);
    RexNode fetch = sort.fetch == null ? null : present.get(i);
    // The copy keeps the traits, input and collation, and swaps in only the reduced offset and
    // fetch.
    call.transformTo(sort.copy(sort.getTraitSet(), sort.getInput(), sort.getCollation(), offset,
        fetch));
  }
}
