package com.aliyun.odps.lot.cbo.rel.core;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableIntList;

/**
 * Splits a join condition into equi-join key pairs (= or IS NOT DISTINCT FROM between a left and a
 * right column) and the remaining conditions.
 */
public class OdpsJoinInfo extends JoinInfo {

  protected OdpsJoinInfo(ImmutableIntList leftKeys, ImmutableIntList rightKeys,
                         ImmutableList<RexNode> nonEquiConditions) {
    super(leftKeys, rightKeys, nonEquiConditions);
  }

  public static JoinInfo of(RelNode left, RelNode right, RexNode condition) {
    final List<Integer> leftKeys = new ArrayList<>();
    final List<Integer> rightKeys = new ArrayList<>();
    final List<Boolean> filterNulls = new ArrayList<>();
    final List<RexNode> nonEquiList = new ArrayList<>();
    RelOptUtil.splitJoinCondition(left, right, condition, leftKeys, rightKeys, filterNulls,
        nonEquiList);
    return new OdpsJoinInfo(ImmutableIntList.copyOf(leftKeys), ImmutableIntList.copyOf(rightKeys),
        ImmutableList.copyOf(nonEquiList));
  }
}
