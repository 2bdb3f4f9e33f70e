package com.aliyun.odps.lot.cbo.rules.udj;

import com.aliyun.odps.lot.cbo.rel.odps.LogicalUserDefinedMultiJoin;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.rules.LoptMultiJoin;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * The join factors, fields and join filters of a user-defined multi-join, read the way
 * LoptOptimizeJoinRule reads a MultiJoin.
 */
public class LoptMultiJoin4Udj extends LoptMultiJoin {

  /**
   * Factors, fields and filters are read from the MultiJoin form of the user-defined join.
   */
  public LoptMultiJoin4Udj(LogicalUserDefinedMultiJoin multiJoin) {
    super(multiJoin.toMultiJoin());
  }

  /**
   * The join factors a join filter references: each field the filter uses is mapped to the
   * factor it belongs to.
   *
   * @param setFields also remember, for each referenced factor, which of the combined fields the
   *                  filter uses (not needed here; released Calcite keeps that bookkeeping
   *                  private, so the flag is accepted and ignored)
   */
  public ImmutableBitSet getJoinFilterFactorBitmap(RexNode joinFilter, boolean setFields) {
    ImmutableBitSet fieldRefBitmap = RelOptUtil.InputFinder.bits(joinFilter);
    ImmutableBitSet.Builder factors = ImmutableBitSet.builder();
    // findRef maps a combined field index to its factor. A filter with no field references yields
    // an empty bitmap.
    for (int field : fieldRefBitmap) {
      factors.set(findRef(field));
    }
    return factors.build();
  }
}
