package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * An aggregate may not group on a column that one of its DISTINCT calls also takes as argument
 * (the runtime shuffles and deduplicates on the same column for both). This rule projects a copy
 * of each such column and lets the DISTINCT calls read the copy.
 */
public class ResolveAggDistinctConflictRule extends OdpsRelOptRule {

  public static final ResolveAggDistinctConflictRule INSTANCE =
      new ResolveAggDistinctConflictRule();

  private ResolveAggDistinctConflictRule() {
    super(operand(OdpsLogicalAggregate.class, any()), "ResolveAggDistinctConflictRule");
  }

  /**
   * Group columns that are also an argument of a DISTINCT call.
   */
  public static ImmutableBitSet getConflictColumns(ImmutableBitSet groupSet,
                                                   List<AggregateCall> aggCalls) {
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    for (AggregateCall call : aggCalls) {
      // Only DISTINCT calls conflict with the group set.
      if (!call.isDistinct()) {
        continue;
      }
      for (int arg : call.getArgList()) {
        if (groupSet.get(arg)) {
          builder.set(arg);
        }
      }
    }
    return builder.build();
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsLogicalAggregate agg = call.rel(0);
    // Aggregates with grouping sets are left alone.
    if (agg.hasGroupingSets()) {
      return;
    }
    ImmutableBitSet conflicts = getConflictColumns(agg.getGroupSet(), agg.getAggCallList());
    if (conflicts.isEmpty()) {
      return;
    }
    RelBuilder builder = call.builder();
    builder.push(agg.getInput());
    // The new projection starts with every input field at its own position.
    List<RexNode> projects = new ArrayList<>(builder.fields());
    List<String> names = new ArrayList<>();
    for (RelDataTypeField field : agg.getInput().getRowType().getFieldList()) {
      names.add(field.getName());
    }
    Map<Integer, Integer> copies = new HashMap<>();
    // Example: with 4 input fields and group column 1 also a DISTINCT argument, field 4 is a copy
    // of column 1, named after it plus "_distinct", and copies maps 1 to 4.
    for (int column : conflicts) {
      copies.put(column, projects.size());
      projects.add(builder.field(column));
      names.add(names.get(column) + "_distinct");
    }
    // Force keeps the projection even though its leading fields are an identity.
    builder.project(projects, names, true);
    List<AggregateCall> newCalls = new ArrayList<>();
    for (AggregateCall aggCall : agg.getAggCallList()) {
      if (!aggCall.isDistinct()) {
        newCalls.add(aggCall);
        continue;
      }
      List<Integer> args = new ArrayList<>();
      for (int arg : aggCall.getArgList()) {
        // Arguments that do not conflict keep their index, which is valid because copies are only
        // appended after the input fields.
        args.add(copies.getOrDefault(arg, arg));
      }
      // filterArg is kept as is, since every original field keeps its position.
      newCalls.add(aggCall.copy(args, aggCall.filterArg, aggCall.getCollation()));
    }
    // The group set still reads the original columns, so only DISTINCT arguments move to the
    // copies.
    call.transformTo(agg.copy(agg.getTraitSet(), builder.build(), agg.getGroupSet(),
        agg.getGroupSets(), newCalls));
  }
}
