package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.GroupingSetsUtil;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsLogicalExpand;
import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Computes an aggregate with grouping sets as one plain aggregate over an expand: the expand
 * emits each input row once per grouping set, with the group keys outside the set made null and a
 * grouping id column appended (bit i of the id is set when the i-th group key is not in the set),
 * followed by an unchanged copy of each group key that an aggregate call takes as argument, and the
 * aggregate groups on all group keys plus the grouping id. Its output has the original
 * layout: group keys, grouping id, aggregate calls.
 */
public class DecomposeGroupingSetsRule extends OdpsRelOptRule {

  public static final DecomposeGroupingSetsRule INSTANCE = new DecomposeGroupingSetsRule();

  private DecomposeGroupingSetsRule() {
    super(operand(OdpsLogicalAggregate.class, any()), "DecomposeGroupingSetsRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    OdpsLogicalAggregate agg = call.rel(0);
    return agg.hasGroupingSets();
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final OdpsLogicalAggregate agg = call.rel(0);
    final RelNode input = agg.getInput();
    final RexBuilder rexBuilder = agg.getCluster().getRexBuilder();
    final RelDataTypeFactory typeFactory = agg.getCluster().getTypeFactory();
    final ImmutableBitSet groupSet = agg.getGroupSet();
    final List<Integer> groupKeys = groupSet.asList();
    final List<RelDataTypeField> inputFields = input.getRowType().getFieldList();
    final RelDataType idType = GroupingSetsUtil.getGroupingIdType(typeFactory);
    final int expandIdIndex = inputFields.size();

    final RelDataTypeFactory.Builder rowType = typeFactory.builder();
    for (RelDataTypeField field : inputFields) {
      // Group keys become nullable because the expand writes null wherever a key is outside the
      // set.
      boolean nullable = groupSet.get(field.getIndex()) || field.getType().isNullable();
      rowType.add(field.getName(), typeFactory.createTypeWithNullability(field.getType(), nullable));
    }
    rowType.add(OdpsLogicalAggregate.GROUPSET_COLUMN_NAME, idType);
    // Group keys that an aggregate takes as argument get an unchanged copy, so calls never see the
    // nulls written for sets that leave the key out. Kept in order of first use, without
    // duplicates.
    final List<Integer> argKeys = new ArrayList<>();
    for (AggregateCall aggCall : agg.getAggCallList()) {
      for (int arg : aggCall.getArgList()) {
        if (groupSet.get(arg) && !argKeys.contains(arg)) {
          argKeys.add(arg);
        }
      }
    }
    for (int key : argKeys) {
      // The copy keeps the original type, so its nullability is not widened.
      rowType.add(inputFields.get(key).getName() + "_" + OdpsLogicalAggregate.GROUPSET_COLUMN_NAME,
          inputFields.get(key).getType());
    }
    final RelDataType expandRowType = rowType.build();

    final List<List<RexNode>> projects = new ArrayList<>();
    for (ImmutableBitSet set : agg.getGroupSets()) {
      final List<RexNode> row = new ArrayList<>();
      for (RelDataTypeField field : inputFields) {
        RelDataType type = expandRowType.getFieldList().get(field.getIndex()).getType();
        if (groupSet.get(field.getIndex()) && !set.get(field.getIndex())) {
          row.add(rexBuilder.makeNullLiteral(type));
        } else {
          // The cast brings each value to the widened nullable type of the expand row, so every
          // project matches expandRowType.
          row.add(rexBuilder.makeCast(type, rexBuilder.makeInputRef(input, field.getIndex()), true));
        }
      }
      long id = 0;
      for (int i = 0; i < groupKeys.size(); i++) {
        if (!set.get(groupKeys.get(i))) {
          // With group keys [a, b, c] and the set {a}, bits 1 and 2 are set, so the id is 6.
          id |= 1L << i;
        }
      }
      row.add(rexBuilder.makeExactLiteral(BigDecimal.valueOf(id), idType));
      for (int key : argKeys) {
        row.add(rexBuilder.makeInputRef(input, key));
      }
      projects.add(row);
    }
    final RelNode expand = OdpsLogicalExpand.create(input, expandRowType, projects, expandIdIndex);

    // Grouping also on the id keeps apart rows of different sets whose keys happen to be null in
    // the same places.
    final ImmutableBitSet newGroupSet = groupSet.union(ImmutableBitSet.of(expandIdIndex));
    final List<AggregateCall> calls = new ArrayList<>();
    for (AggregateCall aggCall : agg.getAggCallList()) {
      final List<Integer> args = new ArrayList<>();
      for (int arg : aggCall.getArgList()) {
        // A group-key argument points at its copy. With 4 input fields and argKeys [2], argument 2
        // becomes 4 + 1 + 0 = 5. Other arguments keep their input position, which the expand
        // preserves.
        args.add(groupSet.get(arg) ? expandIdIndex + 1 + argKeys.indexOf(arg) : arg);
      }
      calls.add(aggCall.copy(args, aggCall.filterArg));
    }
    // The new aggregate has a single group set, so it has no grouping sets and this rule does not
    // match it again.
    final OdpsLogicalAggregate newAgg = OdpsLogicalAggregate.create(expand, false, newGroupSet,
        ImmutableList.of(newGroupSet), calls);
    // Output layout is group keys, id, calls, the same as the original; convert brings the types
    // into line by position.
    call.transformTo(call.builder().push(newAgg)
        .convert(agg.getRowType(), false).build());
  }
}
