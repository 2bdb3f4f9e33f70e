package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;

import org.apache.calcite.rel.rules.SemiJoinJoinTransposeRule;

/**
 * Pushes a semi join below the join that is its left input, to the side its keys come from.
 */
public class OdpsSemiJoinJoinTransposeRule extends SemiJoinJoinTransposeRule {

  /**
   * Builds rewritten nodes with OdpsRelFactories.LOGICAL_BUILDER, so the result stays in the
   * logical node types.
   */
  public static final OdpsSemiJoinJoinTransposeRule INSTANCE = new OdpsSemiJoinJoinTransposeRule();

  private OdpsSemiJoinJoinTransposeRule() {
    super(OdpsRelFactories.LOGICAL_BUILDER);
  }
}
