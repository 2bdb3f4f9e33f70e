/*
 * Declares the ODPS physical convention and the behaviour shared by its nodes. During planning,
 * passThrough asks a node's getTransitionInfo whether the required parent traits can be pushed to
 * its inputs, and builds the new node through Enforcer. Derivation from children is switched off.
 * When traits still differ, the convention's enforce inserts a local sort, a limit-aware
 * streamline write and read, or a full repartition.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rules.Enforcer;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.utils.UdtCodeGenerator;
import com.aliyun.odps.optimizer.OptimizerConfig;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.DeriveMode;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.PhysicalNode;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rex.RexLiteral;

public interface OdpsRel extends PhysicalNode {

  TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits);

  @Override
  default RelNode passThrough(final RelTraitSet required) {

    OptimizerConfig config = OdpsRelContext.getInstance(getCluster()).getConfig();

    // With shuffle removal disabled, returning null tells the planner this node cannot pass the
    // traits through.
    if (!config.isShuffleRemoveEnabled()) {
      return null;
    }

    TraitTransitionInfo info = this.getTransitionInfo(required);

    if (info == TraitTransitionInfo.NONE) {
      return null;
    }

    return Enforcer.newRel(this, info);
  }

  @Override
  default DeriveMode getDeriveMode() {
    // PROHIBITED makes the planner skip trait derivation from inputs, so only top-down
    // pass-through shapes the traits of these nodes.
    return DeriveMode.PROHIBITED;
  }

  Convention CONVENTION = new Convention.Impl("ODPS", OdpsRel.class) {
    @Override
    public boolean useAbstractConvertersForConversion(
        RelTraitSet fromTraits, RelTraitSet toTraits) {
      // Returning true for every pair lets the planner use abstract converters, which lead to the
      // enforce method below.
      return true;
    }

    @Override
    public RelNode enforce(final RelNode input, final RelTraitSet outTraits) {
      RelNode top = input;
      boolean needWholeShuffle = true;

      OptimizerConfig config = OdpsRelContext.getInstance(input.getCluster()).getConfig();
      RelDistribution od = outTraits.getTrait(RelDistributionTraitDef.INSTANCE);
      RelCollation oc = outTraits.getTrait(RelCollationTraitDef.INSTANCE);

      // Example: an input hashed on [0] and a requirement of hash on [0] sorted by [1]. The
      // distribution already matches, so only an OdpsPhysicalSort is added and no shuffle happens;
      // the assert encodes that enforce is reached here only when the collation is what is
      // missing.
      if (config.getCorrelatedShuffleType() != OptimizerConfig.CorrelatedShuffleType.OFF) {

        // distribution already satisfied: only a local sort is needed
        if (input.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE)
            .satisfies(od)) {
          assert !input.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE)
              .satisfies(oc);
          top = OdpsPhysicalSort.create(top, oc, null, null);
          needWholeShuffle = false;
        }
      }

      if (needWholeShuffle) {

        if (input instanceof Sort) {
          Sort sort = (Sort) input;
          // A Sort with a fetch, whose collation the required one satisfies, is replaced. The
          // shuffle then starts from the sort's input and carries the fetch, with the offset
          // expected to be zero.
          if (oc.satisfies(sort.collation) && sort.fetch != null) {

            long fetch = (Long) OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) sort.fetch);
            long offset =
                sort.offset == null ? 0L : (Long) OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) sort.offset);
            assert offset == 0;

            // For a global limit, both the ordering and the fetch travel through the write and the
            // read. Otherwise the ordering is dropped and only the write side applies the fetch.
            if (OdpsRelOptUtils.isGlobalLimit(sort)) {
              top = OdpsRelOptRule.streamlineWrite(sort.getInput(), od, oc, fetch, offset);
              top = OdpsRelOptRule.streamlineRead(top, od, oc, fetch, offset);
            } else {
              top = OdpsRelOptRule.streamlineWrite(sort.getInput(), od, OdpsRelCollations.EMPTY, fetch, offset);
              top = OdpsRelOptRule.streamlineRead(top, od, OdpsRelCollations.EMPTY);
            }
          } else {
            top = OdpsRelOptRule.repartition(top, od, oc, true);
          }
        } else {
          top = OdpsRelOptRule.repartition(top, od, oc, true);
        }
      }

      // Runs on every path, including the sort-only one, and is given the original input alongside
      // the new top.
      top = UdtCodeGenerator.removeInvalidUnflattenedProject(input, top);

      return top;
    }
  };
}
