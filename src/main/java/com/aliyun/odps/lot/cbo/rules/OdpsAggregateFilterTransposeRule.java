/*
 * Moves a Filter that sits under an Aggregate to above it. The rule first groups the filter's
 * input by the original group keys plus the filter's columns, then applies the renumbered filter
 * to that result. When the filter reads non-group columns or grouping sets exist, a rolling-up
 * Aggregate on top restores the original grouping. The rule stops with no change when metadata
 * proves the widened key unique, or when any aggregate call has no rollup or is DISTINCT.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.ExtendedAggregateCall;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.IntFunction;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.SubstitutionVisitor;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

/**
 * 聚合前的Filter下推
 * Aggregate->Filter->R ==> Filter->Aggregate->R
 *
 */
public class OdpsAggregateFilterTransposeRule extends OdpsRelOptRule {

  public static final OdpsAggregateFilterTransposeRule INSTANCE = new OdpsAggregateFilterTransposeRule();

  private OdpsAggregateFilterTransposeRule() {
    // Matches an Aggregate whose direct input is a Filter.
    super(
        operand(Aggregate.class,
            operand(Filter.class, any())));
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    Aggregate aggregate = (Aggregate) call.rel(0);

    // 未有group by列则不能下推
    if (aggregate.getGroupCount() == 0) {
      return false;
    }
    return true;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final Aggregate aggregate = call.rel(0);
    Filter filter = call.rel(1);

    final OdpsRexBuilder rexBuilder = (OdpsRexBuilder) aggregate.getCluster().getRexBuilder();
    // Input columns the filter condition reads.
    final ImmutableBitSet filterColumns = RelOptUtil.InputFinder.bits(filter.getCondition());
    // For example group set {0} and a filter on column 2 give {0,2}.
    final ImmutableBitSet newGroupSet = aggregate.getGroupSet().union(filterColumns);

    final RelNode input = filter.getInput();
    final RelMetadataQuery mq = call.getMetadataQuery();

    // The rule stops when metadata proves the widened key unique; null, meaning unknown, is
    // treated as not unique.
    Boolean areColumnsUnique = mq.areColumnsUnique(input, newGroupSet);
    if (areColumnsUnique != null && areColumnsUnique) {
      return;
    }
    // filter上的列是否均为group by上的字段
    final boolean allColumnsInAggregate = aggregate.getGroupSet().contains(filterColumns);

    // 构造新的Aggregate
    final Aggregate newAggregate = aggregate.copy(aggregate.getTraitSet(), input, false, newGroupSet,
        null, aggregate.getAggCallList());

    // 构造映射关系
    final Mappings.TargetMapping mapping = Mappings.target(
        new IntFunction<Integer>() {
          @Override
          public Integer apply(int index) {
            return newGroupSet.indexOf(index);
          }
        },
        input.getRowType().getFieldCount(), newGroupSet.cardinality());
    RexNode newCondition = RexUtil.apply(mapping, filter.getCondition());
    final Filter newFilter = filter.copy(filter.getTraitSet(), newAggregate, newCondition);

    // Here newGroupSet equals the original group set, so the filter over the new aggregate
    // replaces the original on its own.
    if (allColumnsInAggregate && !OdpsLogicalAggregate.hasGroupingSets(aggregate)) {
      assert newGroupSet.equals(aggregate.getGroupSet());
      call.transformTo(newFilter);
    } else {
      // 此时包含agg call的列, 需要再来一层Agg
      final ImmutableBitSet.Builder topGroupSet = ImmutableBitSet.builder();
      // Top group keys are the positions of the original group columns within newGroupSet; for
      // group {0} inside {0,2}, that is {0}.
      for (final int c : aggregate.getGroupSet()) {
        topGroupSet.set(newGroupSet.indexOf(c));
      }
      ImmutableList<ImmutableBitSet> newGroupingSets = null;
      if (OdpsLogicalAggregate.hasGroupingSets(aggregate)) {
        final ImmutableList.Builder<ImmutableBitSet> newGroupingSetsBuilder = ImmutableList.builder();
        for (final ImmutableBitSet groupingSet : aggregate.getGroupSets()) {
          final ImmutableBitSet.Builder newGroupingSet = ImmutableBitSet.builder();
          for (final int c : groupingSet) {
            newGroupingSet.set(newGroupSet.indexOf(c));
          }
          newGroupingSetsBuilder.add(newGroupingSet.build());
        }
        newGroupingSets = newGroupingSetsBuilder.build();
      }

      final List<AggregateCall> topAggCallList = Lists.newArrayList();
      // Aggregate results of the lower aggregate start right after its group columns, so each top
      // call reads one of them in order.
      int i = newGroupSet.cardinality();
      for (AggregateCall aggregateCall : aggregate.getAggCallList()) {
        final SqlAggFunction rollup =
            SubstitutionVisitor.getRollup(aggregateCall.getAggregation());
        // A call with no rollup function ends the rule; newAggregate and newFilter were built but
        // nothing has been registered yet.
        if (rollup == null) {
          return;
        }
        if (aggregateCall.isDistinct()) {
          return;
        }
        // The cast on the next line needs every aggregate call to be an ExtendedAggregateCall.
        assert aggregateCall instanceof ExtendedAggregateCall;
        ExtendedAggregateCall eAggregateCall = (ExtendedAggregateCall) aggregateCall;
        // The top call keeps the original type, name, constants, argument types and collation, and
        // changes only the function and its single argument.
        topAggCallList.add(rexBuilder.makeExtendedAggregateCall(
            rollup,
            aggregateCall.isDistinct(),
            ImmutableList.of(i++),
            aggregateCall.type,
            aggregateCall.name,
            eAggregateCall.getConstantsMap(),
            eAggregateCall.getArgTypes(),
            eAggregateCall.getCollation()));
      }

      // The original traits and grouping flag are kept and the group keys are renumbered, so the
      // output grouping matches the original aggregate.
      Aggregate topAggregate =
          aggregate.copy(aggregate.getTraitSet(), newFilter, OdpsLogicalAggregate.hasGroupingSets(aggregate),
              topGroupSet.build(), newGroupingSets, topAggCallList);
      call.transformTo(topAggregate);
    }

  }

}
