/*
 * Defines the logical aggregate node, which records whether grouping sets are present and derives
 * its output row type itself. The row type lists the group-key columns in ascending ordinal order,
 * then one grouping-id column only when grouping sets are present, then one column per aggregate
 * call. Any name already taken is replaced by a distinct one. Nodes are built through create or
 * copy with Convention.NONE traits, and the copy variant without an indicator keeps this node's
 * flag.
 */
package com.aliyun.odps.lot.cbo.rel.logical;

import com.aliyun.odps.lot.cbo.rel.odps.GroupingSetsUtil;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelInput;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelShuttle;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsLogicalAggregate extends Aggregate {
  /**
   * Base name of the grouping-id column added when grouping sets are present; it is renamed if a
   * group-key column already uses it.
   */
  public static final String GROUPSET_COLUMN_NAME = "$groupingid";

  /**
   * The indicator flag of the node: grouping sets are present. Calcite's Aggregate no longer takes
   * one (its indicator field stays false), so the node keeps it here.
   */
  private final boolean indicator;

  protected OdpsLogicalAggregate(RelOptCluster cluster,
      RelTraitSet traits,
      RelNode child,
      boolean indicator,
      ImmutableBitSet groupSet,
      List<ImmutableBitSet> groupSets,
      List<AggregateCall> aggCalls) {
    super(cluster, traits, child, groupSet, groupSets, aggCalls);
    this.indicator = indicator;
  }

  protected OdpsLogicalAggregate(RelInput input) {
    super(input);
    // The flag is set to false here, so a node built from a RelInput reports no grouping sets and
    // gets no grouping-id column.
    this.indicator = false;
  }

  /**
   * Whether an aggregate has grouping sets (the indicator flag, read where callers hold an
   * Aggregate).
   */
  public static boolean hasGroupingSets(Aggregate aggregate) {
    // Any other Aggregate subclass reports false, whatever group sets it has.
    return aggregate instanceof OdpsLogicalAggregate && ((OdpsLogicalAggregate) aggregate).indicator;
  }

  @Override
  protected RelDataType deriveRowType() {
    return deriveRowType(
      getCluster().getTypeFactory(),
      getInput().getRowType(),
      indicator,
      groupSet,
      groupSets,
      aggCalls);
  }

  @Override
  public OdpsLogicalAggregate copy(RelTraitSet traitSet, RelNode input,
      ImmutableBitSet groupSet, List<ImmutableBitSet> groupSets,
      List<AggregateCall> aggCalls) {
    // Keeps this node's indicator, so rules that use Calcite's standard copy do not lose the
    // grouping-id column.
    return copy(traitSet, input, indicator, groupSet, groupSets, aggCalls);
  }

  @Override
  public OdpsLogicalAggregate copy(RelTraitSet traitSet, RelNode input,
      boolean indicator, ImmutableBitSet groupSet,
      List<ImmutableBitSet> groupSets, List<AggregateCall> aggCalls) {
    // Copies stay in the logical convention; with assertions enabled, a trait set of another
    // convention fails here.
    assert traitSet.containsIfApplicable(Convention.NONE);
    return new OdpsLogicalAggregate(getCluster(), traitSet, input, indicator,
        groupSet, groupSets, aggCalls);
  }

  @Override
  public RelNode accept(RelShuttle shuttle) {
    return shuttle.visit(this);
  }

  public static RelDataType deriveRowType(RelDataTypeFactory typeFactory, RelDataType inputRowType,
      boolean hasGroupingSets,
      ImmutableBitSet groupSet, List<ImmutableBitSet> groupSets,
      List<AggregateCall> aggCalls) {
    final RelDataTypeFactory.Builder builder = typeFactory.builder();
    final List<RelDataTypeField> fieldList = inputRowType.getFieldList();
    // One set is shared by all three sections, so names are unique across the whole row, not just
    // within a section.
    Set<String> containedNames = Sets.newHashSet();
    // Compute columns that should be nullable.
    Set<Integer> forceNullableColumns = GroupingSetsUtil.getForceNullableGroupColumns(groupSet,
        groupSets);
    // Groupset fields, preserve order from bottom(lower ordinal) to top(upper ordinal).
    for (int groupKey : groupSet) {
      final RelDataTypeField field = fieldList.get(groupKey);
      String name = field.getName();
      // Avoid duplicate name.
      if (!containedNames.add(name)) {
        // The clashing name is replaced by one getDistinctName picks against the names so far, and
        // the new name is recorded so later columns avoid it too.
        name = OdpsRelOptUtils.getDistinctName(containedNames, name);
        containedNames.add(name);
      }
      builder.add(name, field.getType());
      // Group columns that getForceNullableGroupColumns returns for this groupSet and groupSets
      // become nullable; builder.nullable applies to the field just added.
      if (forceNullableColumns.contains(groupKey)) {
        builder.nullable(true);
      }
    }

    // Grouping columns.
    if (hasGroupingSets) {
      String name = GROUPSET_COLUMN_NAME;
      // Avoid duplicate name.
      if (!containedNames.add(name)) {
        name = OdpsRelOptUtils.getDistinctName(containedNames, name);
        containedNames.add(name);
      }
      // The grouping-id column sits between the group keys and the aggregates, so aggregate
      // ordinals shift by one when the flag is set, which matches getIndicatorCount.
      builder.add(name, GroupingSetsUtil.getGroupingIdType(typeFactory));
    }

    // Aggregation columns.
    for (Ord<AggregateCall> aggCall : Ord.zip(aggCalls)) {
      String name;
      // An unnamed call is named $f plus its position counted without the grouping-id column: with
      // three group keys, the second call (i = 1) becomes $f4.
      if (aggCall.e.name != null)
        name = aggCall.e.name;
      else
        name = "$f" + (groupSet.cardinality() + aggCall.i);
      // Avoid duplicate name.
      if (!containedNames.add(name)) {
        name = OdpsRelOptUtils.getDistinctName(containedNames, name);
        containedNames.add(name);
      }
      builder.add(name, aggCall.e.type);
    }
    return builder.build();
  }

  public static OdpsLogicalAggregate create(final RelNode input, boolean indicator,
      ImmutableBitSet groupSet, List<ImmutableBitSet> groupSets,
      List<AggregateCall> aggCalls) {
    final RelOptCluster cluster = input.getCluster();
    final RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);
    return new OdpsLogicalAggregate(cluster, traitSet, input, indicator, groupSet, groupSets,
        aggCalls);
  }

  public boolean hasGroupingSets() {
    return indicator;
  }

  @Override
  public int getIndicatorCount() {
    // The grouping-id column counts as the one indicator field.
    return indicator ? 1 : 0;
  }
}
