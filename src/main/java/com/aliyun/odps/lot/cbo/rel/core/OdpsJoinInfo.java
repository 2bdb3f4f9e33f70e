package com.aliyun.odps.lot.cbo.rel.core;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rex.RexNode;

/**
 * Splits a join condition into equi-join key pairs (= or IS NOT DISTINCT FROM between a left and a
 * right column) and the remaining conditions, as Calcite's JoinInfo.of does.
 */
public final class OdpsJoinInfo {

  private OdpsJoinInfo() {
  }

  /**
   * Delegates unchanged; key pairs are column indexes within each input, not in the joined row.
   */
  public static JoinInfo of(RelNode left, RelNode right, RexNode condition) {
    return JoinInfo.of(left, right, condition);
  }
}
