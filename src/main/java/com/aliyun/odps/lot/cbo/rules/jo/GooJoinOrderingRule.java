/*
 * Rebuilds a flattened MultiJoin as nested two-input OdpsMultiJoins. The first plan joins the
 * inputs left-deep in their original order, and post projects restore the MultiJoin's fields. For
 * an all-inner join without post projects, and with reordering enabled, a greedy order is built as
 * well. Its conjuncts are placed at the first join that covers them, and a final projection
 * restores the original column order. Both plans are handed to the planner as equivalents.
 */
package com.aliyun.odps.lot.cbo.rules.jo;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;

/**
 * Turns a MultiJoin into a tree of two-input OdpsMultiJoins, which the join rules then group and
 * implement.
 *
 * <p>The joins are built in the order of the chain the MultiJoin was flattened from. When join
 * reordering is on and every join of the chain is an inner join, the order is chosen greedily
 * instead (greedy operator ordering): starting from the largest input, each step joins the
 * smallest remaining input that shares a condition with what is joined so far.
 */
public class GooJoinOrderingRule extends OdpsRelOptRule {

  public static final GooJoinOrderingRule INSTANCE = new GooJoinOrderingRule();

  private GooJoinOrderingRule() {
    super(operand(MultiJoin.class, Convention.NONE, any()), "GooJoinOrderingRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    MultiJoin multiJoin = call.rel(0);
    List<RelNode> inputs = multiJoin.getInputs();
    List<RexNode> conditions = multiJoin.getOriginConditions();
    List<JoinRelType> types = multiJoin.getOriginJoinTypes();
    RelNode current = inputs.get(0);
    // Condition and type i - 1 belong to the join that adds input i: three inputs give ((in0 c0
    // in1) c1 in2).
    for (int i = 1; i < inputs.size(); i++) {
      current = binaryJoin(current, inputs.get(i), conditions.get(i - 1), types.get(i - 1));
    }
    // Post projects pick fields of the joined row by index, giving the MultiJoin's own fields and
    // names.
    if (multiJoin.getPostProjects() != null) {
      final RelNode joined = current;
      final RexBuilder rexBuilder = multiJoin.getCluster().getRexBuilder();
      current = com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject.create(joined,
          Lists.transform(multiJoin.getPostProjects().asList(),
              index -> rexBuilder.makeInputRef(joined, index)),
          multiJoin.getRowType().getFieldNames());
    }
    OdpsRelContext context = OdpsRelContext.getInstance(multiJoin.getCluster());
    // The reordered plan is offered in addition to the original-order plan registered below, never
    // instead of it.
    if (context.enableJoinReorder() && isAllInner(types) && multiJoin.getPostProjects() == null) {
      RelNode reordered = greedyOrder(multiJoin);
      if (reordered != null) {
        call.transformTo(reordered);
      }
    }
    call.transformTo(current);
  }

  private static boolean isAllInner(List<JoinRelType> types) {
    for (JoinRelType type : types) {
      if (type != JoinRelType.INNER) {
        return false;
      }
    }
    return true;
  }

  /**
   * A two-input OdpsMultiJoin of left and right on the condition, which refers to the fields of
   * left followed by the fields of right.
   */
  public static OdpsMultiJoin binaryJoin(RelNode left, RelNode right, RexNode condition,
                                         JoinRelType type) {
    final RelOptCluster cluster = left.getCluster();
    final RexBuilder rexBuilder = cluster.getRexBuilder();
    final JoinInfo info = OdpsJoinInfo.of(left, right, condition);
    final OdpsRelOptUtils.JoinConditionSplitRes split = OdpsRelOptUtils.analyzeJoinCondition(
        left, right, condition, info, type, true, true, true);
    final int leftFieldCount = left.getRowType().getFieldCount();
    final List<RexNode> rightFilter = new ArrayList<>();
    // RexUtil.shift adds leftFieldCount to each input reference, so a right filter's $0 becomes $3
    // when left has 3 fields, matching the combined row.
    split.getRightFilter().forEach(r -> rightFilter.add(RexUtil.shift(r, leftFieldCount)));
    final List<RexNode> leftJoinKeys = new ArrayList<>();
    final List<RexNode> rightJoinKeys = new ArrayList<>();
    for (OdpsJoinItem.EqualExprs e : split.getEqualExprs()) {
      leftJoinKeys.add(e.getLeftReference());
      rightJoinKeys.add(e.getRightReference());
    }
    final OdpsJoinItem item = new OdpsJoinItem(1, type, condition, split.getEqualExprs(),
        split.getLeftFilter(), rightFilter, split.getNonEqualExprs(), rightJoinKeys);
    final RelDataType rowType = OdpsRelOptUtils.deriveJoinRowType(left.getRowType(),
        right.getRowType(), type, cluster.getTypeFactory(), ImmutableList.of());
    return new OdpsMultiJoin(cluster, cluster.traitSetOf(Convention.NONE), leftJoinKeys,
        ImmutableList.of(item), ImmutableList.of(left, right), rowType, false, false, null);
  }

  /**
   * Greedy order of an all-inner MultiJoin; null when some input cannot be connected.
   */
  private RelNode greedyOrder(MultiJoin multiJoin) {
    final RexBuilder rexBuilder = multiJoin.getCluster().getRexBuilder();
    final List<RelNode> inputs = multiJoin.getInputs();
    final int n = inputs.size();
    // Prefix sums of field counts: inputs with 2, 3 and 4 fields give [0, 2, 5, 9], and field f
    // belongs to input i when offsets[i] <= f < offsets[i + 1].
    final int[] offsets = new int[n + 1];
    for (int i = 0; i < n; i++) {
      offsets[i + 1] = offsets[i] + inputs.get(i).getRowType().getFieldCount();
    }
    final List<RexNode> conjuncts = new ArrayList<>();
    for (RexNode c : org.apache.calcite.plan.RelOptUtil.conjunctions(multiJoin.getJoinFilter())) {
      // A TRUE conjunct references no field, so within would accept it at every step; dropping it
      // keeps it out of the placed conditions.
      if (!c.isAlwaysTrue()) {
        conjuncts.add(c);
      }
    }
    final List<Double> sizes = OdpsRelMdUtils.getSize(inputs);
    int start = 0;
    // Strict comparison keeps the earlier index on ties in estimated size.
    for (int i = 1; i < n; i++) {
      if (sizes.get(i) > sizes.get(start)) {
        start = i;
      }
    }
    final List<Integer> order = new ArrayList<>();
    order.add(start);
    final boolean[] used = new boolean[n];
    used[start] = true;
    while (order.size() < n) {
      int best = -1;
      for (int i = 0; i < n; i++) {
        // A candidate must share a conjunct with the joined set; otherwise joining it would be a
        // cross product.
        if (used[i] || !connected(conjuncts, order, i, offsets)) {
          continue;
        }
        if (best < 0 || sizes.get(i) < sizes.get(best)) {
          best = i;
        }
      }
      // No remaining input connects, so no greedy plan is offered and only the original-order plan
      // stays.
      if (best < 0) {
        return null;
      }
      used[best] = true;
      order.add(best);
    }
    // Position of each original field in the reordered fields.
    final int[] newPosition = new int[offsets[n]];
    int position = 0;
    for (int input : order) {
      for (int f = offsets[input]; f < offsets[input + 1]; f++) {
        newPosition[f] = position++;
      }
    }
    final List<RexNode> placed = new ArrayList<>();
    RelNode current = inputs.get(order.get(0));
    final List<Integer> joined = new ArrayList<>(ImmutableList.of(order.get(0)));
    for (int k = 1; k < n; k++) {
      int next = order.get(k);
      joined.add(next);
      final List<RexNode> now = new ArrayList<>();
      for (RexNode c : conjuncts) {
        // Each conjunct joins at the first step whose inputs cover all its fields, and the placed
        // list keeps it from being applied again.
        if (!placed.contains(c) && within(c, joined, offsets)) {
          now.add(c);
        }
      }
      placed.addAll(now);
      // An empty list composes to TRUE. Remapping by newPosition fits the current row because the
      // joined inputs always occupy a prefix of the reordered layout.
      RexNode condition = RexUtil.composeConjunction(rexBuilder, now, false)
          .accept(new org.apache.calcite.rex.RexShuttle() {
            @Override
            public RexNode visitInputRef(org.apache.calcite.rex.RexInputRef ref) {
              return new org.apache.calcite.rex.RexInputRef(newPosition[ref.getIndex()],
                  ref.getType());
            }
          });
      current = binaryJoin(current, inputs.get(next), condition, JoinRelType.INNER);
    }
    // Restore the original column order.
    final List<RexNode> projects = new ArrayList<>();
    final List<org.apache.calcite.rel.type.RelDataTypeField> fields =
        current.getRowType().getFieldList();
    for (int f = 0; f < offsets[n]; f++) {
      // Each original field is read from its new position, so the output matches the MultiJoin's
      // row type and names.
      projects.add(rexBuilder.makeInputRef(fields.get(newPosition[f]).getType(), newPosition[f]));
    }
    return com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject.create(current, projects,
        multiJoin.getRowType().getFieldNames());
  }

  private static boolean connected(List<RexNode> conjuncts, List<Integer> joined, int candidate,
                                   int[] offsets) {
    List<Integer> with = new ArrayList<>(joined);
    with.add(candidate);
    for (RexNode c : conjuncts) {
      // A conjunct counts only if it needs the candidate; one lying wholly within the joined
      // inputs connects nothing new.
      if (within(c, with, offsets) && !within(c, joined, offsets)) {
        return true;
      }
    }
    return false;
  }

  private static boolean within(RexNode condition, List<Integer> inputs, int[] offsets) {
    // Every referenced field must lie in one of the given inputs; a condition with no field passes
    // for any set.
    for (int field : org.apache.calcite.plan.RelOptUtil.InputFinder.bits(condition)) {
      boolean found = false;
      for (int input : inputs) {
        if (field >= offsets[input] && field < offsets[input + 1]) {
          found = true;
          break;
        }
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }
}
