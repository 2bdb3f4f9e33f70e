/*
 * Rewrites a matched LogicalUserDefinedJoin into a LogicalUserDefinedMultiJoin over the same two
 * inputs, keeping its condition and row type. onMatch first counts how often the condition
 * references each field of the combined left-then-right row, and splits those counts per input. It
 * then fills the per-input lists from the join's UserDefineJoinInfo and registers the new node
 * with call.transformTo. In every per-input list, index 0 is the left input and index 1 the right.
 */
package com.aliyun.odps.lot.cbo.rules.udj;

import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalUserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.odps.LogicalUserDefinedMultiJoin;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;

/**
 * Turns a user-defined join of two inputs into a two-input user-defined multi-join, which
 * UserDefinedJoinMultiJoinRule then implements.
 */
public class UserDefinedJoinToMultiRule extends OdpsRelOptRule {

  /**
   * One shared instance, so planners can register the rule without building a new one.
   */
  public static final UserDefinedJoinToMultiRule INSTANCE = new UserDefinedJoinToMultiRule();

  public UserDefinedJoinToMultiRule() {
    // The any() child policy matches each LogicalUserDefinedJoin, whatever its inputs are.
    super(operand(LogicalUserDefinedJoin.class, any()), "UserDefinedJoinToMultiRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final LogicalUserDefinedJoin join = call.rel(0);
    final UserDefineJoinInfo info = join.getUserDefineJoinInfo();
    final RelNode left = join.getLeft();
    final RelNode right = join.getRight();
    final List<RelNode> inputs = ImmutableList.of(left, right);
    final RexNode condition = join.getCondition();

    // How often the join filter refers to each field of each input.
    final ImmutableMap.Builder<Integer, ImmutableIntList> refCounts = ImmutableMap.builder();
    final int leftCount = left.getRowType().getFieldCount();
    // The condition indexes the combined row, left fields first; with 3 left and 2 right fields
    // the array has 5 slots, and $4 is right field 1.
    final int[] counts = new int[leftCount + right.getRowType().getFieldCount()];
    // The true flag makes the visit deep, so references nested inside calls are counted too; each
    // occurrence counts, so $0 = $3 AND $0 > 5 gives counts[0] = 2.
    condition.accept(new RexVisitorImpl<Void>(true) {
      @Override
      public Void visitInputRef(RexInputRef inputRef) {
        // A reference at or past the combined field count would throw
        // ArrayIndexOutOfBoundsException here.
        counts[inputRef.getIndex()]++;
        return null;
      }
    });
    // Factor 0 takes the first leftCount counts and factor 1 the rest; with 3+2 fields and counts
    // [2,0,0,1,0], left gets [2,0,0] and right gets [1,0].
    refCounts.put(0, ImmutableIntList.of(Arrays.copyOfRange(counts, 0, leftCount)));
    refCounts.put(1, ImmutableIntList.of(Arrays.copyOfRange(counts, leftCount, counts.length)));

    final List<RexNode> outerJoinConditions = new ArrayList<>();
    // Both inputs get a null outer-join condition and a null projection entry, one slot each,
    // matching the two INNER join types passed below.
    outerJoinConditions.add(null);
    outerJoinConditions.add(null);
    final List<ImmutableBitSet> projFields = new ArrayList<>();
    projFields.add(null);
    projFields.add(null);
    final List<RelDataType> inputRowType = new ArrayList<>();
    // Input row types come from the join info, not from the input nodes' own row types.
    inputRowType.add(info.getLeftRowType());
    inputRowType.add(info.getRightRowType());
    final List<List<RexNode>> inputRexNode = new ArrayList<>();
    // Missing expression and parameter lists become empty lists, so each per-input list always has
    // two non-null entries.
    inputRexNode.add(nonNull(info.getLeftRexNode()));
    inputRexNode.add(nonNull(info.getRightRexNode()));
    final List<List<RexNode>> inputParamRexNode = new ArrayList<>();
    inputParamRexNode.add(nonNull(info.getLeftParam()));
    inputParamRexNode.add(nonNull(info.getRightParam()));
    final List<RelCollation> inputCollations = new ArrayList<>();
    // Collations are listed only when at least one side has one; the list then has two entries,
    // one of which may be null, and is otherwise empty.
    if (info.getLeftCollation() != null || info.getRightCollation() != null) {
      inputCollations.add(info.getLeftCollation());
      inputCollations.add(info.getRightCollation());
    }

    // The join's row type is passed twice, and the info is passed both alone and as a one-element
    // list.
    call.transformTo(new LogicalUserDefinedMultiJoin(join.getCluster(), inputs, condition,
        join.getRowType(), false, outerJoinConditions,
        ImmutableList.of(JoinRelType.INNER, JoinRelType.INNER), projFields, refCounts.build(),
        null, info, inputRowType, inputRexNode, inputParamRexNode, inputCollations,
        ImmutableList.of(info), join.getRowType()));
  }

  private static List<RexNode> nonNull(List<RexNode> list) {
    return list == null ? ImmutableList.of() : list;
  }
}
