/*
 * Pushes a first-stage aggregate below a two-input inner equi-join, onto whichever side supplies
 * all of its group keys and arguments, provided every join-condition column on that side is a
 * group key. The operand pattern filters the join's shape, and onMatch tries the left side first,
 * then the right, and returns without output otherwise. For the chosen side it builds the side
 * aggregate and a field map from old join positions to new ones. It rewrites the join item through
 * resolveJoinItem, copies the join, and tops it with a project that keeps only the aggregate's
 * columns.
 */
package com.aliyun.odps.lot.cbo.rules.papd;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsPartialAggregateJoinTransposeRule extends OdpsRelOptRule {

  public static final OdpsPartialAggregateJoinTransposeRule INSTANCE =
      new OdpsPartialAggregateJoinTransposeRule();

  protected OdpsPartialAggregateJoinTransposeRule() {
    super(
        operandJ(
            AbstractAggregate.class,
            Convention.NONE,
            AbstractAggregate::isFirstStage,
            operandJ(
                OdpsMultiJoin.class,
                Convention.NONE,
                join -> {
                  // Only binary joins qualify, because onMatch reads just inputs 0 and 1 and join
                  // item 0.
                  if (join.getInputs().size() != 2) {
                    return false;
                  }
                  OdpsJoinItem joinItem =
                      join.getJoinItems().get(0);
                  if (joinItem.getJoinType()
                      != JoinRelType.INNER) {
                    return false;
                  }
                  // At least one equality pair is required; an inner join with no equality pairs
                  // is not matched.
                  return !joinItem.getEqualExprs().isEmpty();
                },
                any())));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    AbstractAggregate agg = call.rel(0);
    OdpsMultiJoin join = call.rel(1);
    OdpsJoinItem item = join.getJoinItems().get(0);
    JoinRelType joinType = item.getJoinType();
    RelNode left = join.getInput(0);
    RelNode right = join.getInput(1);

    RelNode top;
    final ImmutableBitSet bits;
    // refs holds every argument column; [0, offset) is the left side of the join row and [offset,
    // length) the right side.
    final ImmutableBitSet refs = args(agg);
    final int offset = left.getRowType().getFieldCount();
    final int length = join.getRowType().getFieldCount();
    final ImmutableBitSet conditionSet =
        RelOptUtil.InputFinder.bits(
            join.getJoinItems().get(0).getCondition());
    Map<Integer, Integer> fieldMap = Maps.newHashMap();
    // Left is tried first, so it wins when both sides qualify. Example: left has 3 fields, group
    // set {1}, args {2}, condition reads {1,5}; {1,2} lies in [0,3) and {1,5}∩[0,3)={1} is inside
    // {1}, so the left is chosen.
    if (applicable(agg.getGroupSet(), refs, ImmutableBitSet.range(offset), conditionSet)) {
      // push the left
      left = agg.copy(agg.getTraitSet(), ImmutableList.of(left));
      int pivotal = 0;
      // Group keys become the aggregate's leading outputs in ascending order; left columns outside
      // the group set get no mapping, which holds because applicable ensured the condition reads
      // only group keys on this side.
      for (Integer i : agg.getGroupSet()) {
        fieldMap.put(i, pivotal++);
      }
      // Right fields follow the new left; in the example the new left has 2 fields (1 key, 1
      // call), so right fields 3..6 map to 2..5 and pivotal ends at 6.
      pivotal = left.getRowType().getFieldCount();
      for (int i = 0; i < right.getRowType().getFieldCount(); i++) {
        fieldMap.put(offset + i, pivotal++);
      }
      Mappings.TargetMapping mapping =
          Mappings.target(fieldMap, join.getRowType().getFieldCount(),
              pivotal);
      OdpsJoinItem newJoinItem = resolveJoinItem(item, mapping);
      RelDataType rowType =
          OdpsRelOptUtils.deriveJoinRowType(left.getRowType(), right.getRowType(), joinType,
              left.getCluster().getTypeFactory(), Collections.emptyList());
      top =
          join.copy(
              ImmutableList.copyOf(RexUtil.apply(mapping, join.getLeftMostParentJoinKeys())),
              ImmutableList.of(newJoinItem),
              ImmutableList.of(left, right), rowType);
      // The final project keeps only the new left's columns, the aggregate output, e.g.
      // range(0,2).
      bits =
          ImmutableBitSet.range(left.getRowType().getFieldCount());
    } else if (applicable(agg.getGroupSet(), refs,
        ImmutableBitSet.range(offset, length), conditionSet)) {
      // push the right
      Mappings.TargetMapping offsetTarget =
          Mappings.offsetTarget(Mappings.createIdentity(length), -offset, length);
      // The offset target sends join index j to j - offset, so the aggregate's keys and arguments
      // address the right input directly.
      right = agg.transform(right, offsetTarget).left;
      RelDataType rowType =
          OdpsRelOptUtils.deriveJoinRowType(left.getRowType(), right.getRowType(), joinType,
              left.getCluster().getTypeFactory(), Collections.emptyList());
      // Left columns keep their positions and group keys follow from offset; with offset 3 and
      // group set {4,5}, 0..2 stay put, 4 maps to 3 and 5 to 4.
      int pivotal = 0;
      for (int i = 0; i < left.getRowType().getFieldCount(); i++) {
        fieldMap.put(pivotal, pivotal);
        pivotal++;
      }
      for (Integer i : agg.getGroupSet()) {
        fieldMap.put(i, pivotal++);
      }
      Mappings.TargetMapping mapping =
          Mappings.target(fieldMap, join.getRowType().getFieldCount(),
              pivotal);
      OdpsJoinItem newJoinItem = resolveJoinItem(item, mapping);
      top =
          join.copy(
              ImmutableList.copyOf(RexUtil.apply(mapping, join.getLeftMostParentJoinKeys())),
              ImmutableList.of(newJoinItem),
              ImmutableList.of(left, right), rowType);
      // Keeps the right aggregate's columns, which start at offset in the new join row.
      bits = ImmutableBitSet.range(offset, top.getRowType().getFieldCount());
    } else {
      return;
    }
    // Projecting exactly the bits columns makes the replacement emit the pushed aggregate's
    // columns in order.
    final RelBuilder builder = call.builder();
    builder.push(top);
    final List<RexNode> projects = Lists.newArrayList();
    for (Integer i : bits) {
      projects.add(builder.field(i));
    }
    top = builder.project(projects).build();
    call.transformTo(top);
  }

  /**
   * Rewrites every expression of the join item through the mapping, keeping the parent, the join
   * type, the order of equality pairs and each pair's null-comparison flag.
   */
  static OdpsJoinItem resolveJoinItem(
      OdpsJoinItem item, Mappings.TargetMapping mapping) {
    List<OdpsJoinItem.EqualExprs> newEqualExprs =
        item.getEqualExprs().stream()
            .map(
                e -> {
                  RexNode leftRef = RexUtil.apply(mapping, e.getLeftReference());
                  RexNode rightRef = RexUtil.apply(mapping, e.getRightReference());
                  return new OdpsJoinItem.EqualExprs(
                      leftRef, rightRef, e.isComparingNulls());
                })
            .collect(Collectors.toList());
    return new OdpsJoinItem(
        item.getParent(),
        item.getJoinType(),
        RexUtil.apply(mapping, item.getCondition()),
        newEqualExprs,
        ImmutableList.copyOf(RexUtil.apply(mapping, item.getLeftFilter())),
        ImmutableList.copyOf(RexUtil.apply(mapping, item.getRightFilter())),
        ImmutableList.copyOf(RexUtil.apply(mapping, item.getNonEqualExprs())),
        ImmutableList.copyOf(RexUtil.apply(mapping, item.getJoinKeys())));
  }


  /**
   * Collects the union of argument columns from all aggregate calls. Filter arguments are
   * included.
   */
  static ImmutableBitSet args(AbstractAggregate agg) {

    // A negative filterArg means the call has no filter; an empty call list yields an empty set.
    ImmutableBitSet.Builder ref = ImmutableBitSet.builder();
    for (AggregateCall call : agg.getAggCallList()) {
      ref = ref.addAll(call.getArgList());
      if (call.filterArg >= 0) {
        ref = ref.set(call.filterArg);
      }
    }
    return ref.build();
  }

  /**
   * True when mask holds every group key and argument, and every condition column inside mask is a
   * group key, so the join can still read its keys above the aggregate.
   */
  private boolean applicable(
      ImmutableBitSet groupset,
      ImmutableBitSet args,
      ImmutableBitSet mask,
      ImmutableBitSet joinRefs) {
    return mask.contains(args.union(groupset))
        && groupset.contains(joinRefs.intersect(mask));
  }
}
