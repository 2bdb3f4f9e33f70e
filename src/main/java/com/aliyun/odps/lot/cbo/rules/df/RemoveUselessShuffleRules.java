/*
 * Holds two rules that prune redundant streamline read/write (shuffle) pairs; both return without
 * a transform under VolcanoPlanner. The chain rule matches six alternating Slr/Slw nodes. When the
 * three writes are singleton, broadcast and singleton, top to bottom, it keeps only the bottom
 * Slr/Slw pair on its original input. The second rule drops an Slr/Slw pair sitting above a
 * producer dynamic filter unless that write is a singleton. Both decide through isSingleton and
 * isBroadcast, which also require the write to carry no sort collation.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.volcano.VolcanoPlanner;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;

public class RemoveUselessShuffleRules {
  /**
   * Shared rule instances; the rule objects hold no per-call state.
   */
  public static final RemoveShuffleChainRule REMOVE_CHAIN_INSTANCE = new RemoveShuffleChainRule();
  public static final RemoveNoneBroadcastRule REMOVE_NONE_BROADCAST_INSTANCE = new RemoveNoneBroadcastRule();

  public static class RemoveShuffleChainRule extends OdpsRelOptRule {

    public RemoveShuffleChainRule() {
      // Every predicate accepts any node and the trait argument is null, so matching depends only
      // on the node classes and their nesting.
      super(operand(
          OdpsPhysicalStreamlineRead.class,
          null, slr -> true,
          operand(
              OdpsPhysicalStreamlineWrite.class,
              null, slw -> true,
              operand(
                  OdpsPhysicalStreamlineRead.class,
                  null, slr -> true,
                  operand(
                      OdpsPhysicalStreamlineWrite.class, null, slw -> true,
                      operand(
                          OdpsPhysicalStreamlineRead.class,
                          null, slr -> true,
                          operand(
                              OdpsPhysicalStreamlineWrite.class, null, slw -> true,
                              any()
                          )
                      )
                  )
              )
          )
      ), "RemoveShuffleChainRule");
    }

    /**
     * Slr0
     *   |
     * Slw1 (singleton)
     *   |
     * Slr2
     *   |            Slr4
     * Slw3 (broadcast)  =>   |
     *   |            Slw5
     * Slr4
     *   |
     * Slw5 (singleton)
     *
     */
    @Override
    public void onMatch(RelOptRuleCall call) {
      // Hep only: under VolcanoPlanner the match is ignored.
      if (call.getPlanner() instanceof VolcanoPlanner) {
        // not applied under VolcanoPlanner
        return;
      }
      // Index mapping: rel(1) is Slw1, rel(3) is Slw3, rel(4) is Slr4 and rel(5) is Slw5 in the
      // diagram; rel(0) and rel(2) are never checked.
      OdpsPhysicalStreamlineWrite slw1 = (OdpsPhysicalStreamlineWrite) call.rel(1);
      OdpsPhysicalStreamlineWrite slw2 = (OdpsPhysicalStreamlineWrite) call.rel(3);
      OdpsPhysicalStreamlineRead slr3 = (OdpsPhysicalStreamlineRead) call.rel(4);
      OdpsPhysicalStreamlineWrite slw3 = (OdpsPhysicalStreamlineWrite) call.rel(5);

      // skip other case
      if (!isSingleton(slw1) || !isBroadcast(slw2) || !isSingleton(slw3)) {
        // Any other distribution pattern, or any write with a collation, leaves the chain
        // unchanged.
        return;
      }

      // The bottom pair is rebuilt on Slw5's own input with its original traits, and the new Slr
      // replaces the top Slr0, so the upper four nodes disappear.
      RelNode newSlw = slw3.copy(slw3.getTraitSet(), slw3.getInput());
      RelNode newSlr = slr3.copy(slr3.getTraitSet(), newSlw);

      call.transformTo(newSlr);
    }
  }

  /**
   * Removes the Slr/Slw pair above a DynamicFilter producer when the Slw is not a singleton.
   *
   *     Slr0
   *       |
   *     Slw1      transform
   *       |       ------>    Filter
   *    Filter                  |
   *       |                   ...
   *      ...
   *
   */
  public static class RemoveNoneBroadcastRule extends OdpsRelOptRule {
    public RemoveNoneBroadcastRule() {
      // Only producer filters match; a consumer below an Slr/Slw pair is never touched by this
      // rule.
      super(operand(
          OdpsPhysicalStreamlineRead.class,
          null, slr -> true,
          operand(
              OdpsPhysicalStreamlineWrite.class,
              null, slw -> true,
              operand(OdpsPhysicalDynamicFilter.class,
                  null,
                  filter -> filter.getType() == OdpsPhysicalDynamicFilter.EndPointType.PRODUCER,
                  any()
              )
          )
      ), "RemoveShuffleUponDynamicFilterRule");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      if (call.getPlanner() instanceof VolcanoPlanner) {
        // not applied under VolcanoPlanner
        return;
      }
      OdpsPhysicalStreamlineWrite slw = call.rel(1);
      OdpsPhysicalDynamicFilter filter = call.rel(2);

      if (!isSingleton(slw)) {
        // The filter, with its existing input, is registered as equivalent to the top Slr. A
        // singleton write is kept so its shuffle remains.
        call.transformTo(filter);
      }
    }
  }

  /**
   * A write counts as singleton only if it has SINGLETON distribution and no field collations. A
   * sorted singleton write fails this test, so RemoveNoneBroadcastRule would still drop it.
   */
  private static boolean isSingleton(OdpsPhysicalStreamlineWrite slw) {
    return slw.getCollation().getFieldCollations().isEmpty()
        && (slw.getDistribution().getType() == RelDistribution.Type.SINGLETON);
  }

  /**
   * Same collation rule as isSingleton, but it requires BROADCAST_DISTRIBUTED distribution.
   */
  private static boolean isBroadcast(OdpsPhysicalStreamlineWrite slw) {
    return slw.getCollation().getFieldCollations().isEmpty()
        && (slw.getDistribution().getType() == RelDistribution.Type.BROADCAST_DISTRIBUTED);
  }
}
