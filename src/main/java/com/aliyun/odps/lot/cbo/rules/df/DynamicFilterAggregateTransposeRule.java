/*
 * Pushes a dynamic filter below an aggregate when every filter key points at a group-by column and
 * every aggregate call is a builtin function. It fires only under a HepPlanner. onMatch turns the
 * keys from positions in the aggregate's output row into column indexes of the aggregate's input.
 * A consumer-type filter is placed under the aggregate, and the aggregate is rebuilt on top. For
 * any other endpoint type, the filter copy over the aggregate's input alone replaces the matched
 * pair.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.util.ImmutableBitSet;

public class DynamicFilterAggregateTransposeRule extends OdpsRelOptRule {

  public static final DynamicFilterAggregateTransposeRule INSTANCE =
      new DynamicFilterAggregateTransposeRule();

  public DynamicFilterAggregateTransposeRule() {
    // Matches a dynamic filter directly above an ODPS-convention aggregate whose aggregate calls
    // are all builtins; each call's function is cast to OdpsSqlAggFunction for the check.
    super(
        operand(
            OdpsPhysicalDynamicFilter.class,
            operandJ(AbstractAggregate.class,
                     OdpsRel.CONVENTION,
                     aggregate -> aggregate.getAggCallList().stream()
                         .allMatch(call -> ((OdpsSqlAggFunction) call.getAggregation()).isBuiltin()),
                     any())),
        "DynamicFilterAggregateTransposeRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    OdpsPhysicalDynamicFilter filter = call.rel(0);
    AbstractAggregate agg = call.rel(1);
    return call.getPlanner() instanceof HepPlanner && canPush(agg, ImmutableBitSet.of(filter.getKeys()));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalDynamicFilter filter = call.rel(0);
    AbstractAggregate agg = call.rel(1);

    List<RelDataTypeField> origFields = agg.getRowType().getFieldList();
    // Sized to the whole output row, but only the first group-count slots are filled, since
    // canPush admits only keys below the group count.
    int[] adjustments = new int[origFields.size()];
    int j = 0;
    for (Integer i : agg.getGroupSet()) {
      // Stores how far the j-th output column lies from its input column: with group set {2, 5},
      // slot 0 holds 2 and slot 1 holds 5 - 1 = 4.
      adjustments[j] = i - j;
      j++;
    }

    // key + adjustments[key] gives the input column of that group key: with group set {2, 5}, key
    // 1 becomes 4 + 1 = 5.
    List<Integer> newKeys = filter.getKeys().stream().map(key -> adjustments[key] + key).collect(Collectors.toList());
    assert agg.getInputs().size() == 1;
    RelNode newNode = filter.copy(agg.getInput(), filter.getFilterSrc(), newKeys);

    // A consumer keeps the aggregate above the pushed filter; otherwise the filter copy stands in
    // for both nodes.
    if (filter.getType() == OdpsPhysicalDynamicFilter.EndPointType.CONSUMER) {
      newNode = agg.copy(agg.getTraitSet(), Collections.singletonList(newNode));
    }
    call.transformTo(newNode);
  }

  private boolean canPush(AbstractAggregate aggregate, ImmutableBitSet rCols) {
    // The filter can only be pushed if all its keys refer to group keys of the aggregate.
    ImmutableBitSet groupKeys = ImmutableBitSet.range(0, aggregate.getGroupSet().cardinality());
    return groupKeys.contains(rCols);
  }
}
