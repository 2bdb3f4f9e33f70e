/*
 * Base class for the ODPS optimizer rules, defaulting the rule builder to the ODPS logical
 * builder. It also holds static helpers that physical rules use to meet trait requirements.
 * convertRequired asks the planner for a trait change only when the node's traits do not already
 * satisfy the target. repartition either lets the planner produce the requested distribution and
 * collation, or, when forced, builds the exchange itself. That forced exchange is a streamline
 * write followed by a streamline read, or just a physical sort when only the ordering is missing.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;

import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.plan.RelTraitPropagationVisitor;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.tools.RelBuilderFactory;

public abstract class OdpsRelOptRule extends RelOptRule {
  public OdpsRelOptRule(RelOptRuleOperand operand, String description) {
    super(operand, OdpsRelFactories.LOGICAL_BUILDER, description);
  }

  public OdpsRelOptRule(RelOptRuleOperand operand, RelBuilderFactory relBuilderFactory, String description) {
    super(operand, relBuilderFactory, description);
  }

  /**
   * A null description is handed to RelOptRule, which then derives one itself.
   */
  public OdpsRelOptRule(RelOptRuleOperand operand) {
    super(operand, OdpsRelFactories.LOGICAL_BUILDER, null);
  }

  /**
   * Returns rel when it already satisfies the requested traits, else the planner's converted
   * equivalent. Traits are matched by position, so toTraits must list its trait definitions in the
   * same order as rel's trait set; a null entry keeps rel's current trait at that position.
   */
  public static RelNode convertRequired(RelNode rel, RelTraitSet toTraits) {
    RelOptPlanner planner = rel.getCluster().getPlanner();
    // When rel carries fewer traits than requested, the propagation visitor first fills the
    // missing trait definitions into rel's subtree, so the replace loop has a slot for every
    // index.
    if (rel.getTraitSet().size() < toTraits.size()) {
      new RelTraitPropagationVisitor(planner, toTraits).go(rel);
    }

    RelTraitSet outTraits = rel.getTraitSet();
    for (int i = 0; i < toTraits.size(); i++) {
      RelTrait toTrait = toTraits.getTrait(i);
      if (toTrait != null) {
        outTraits = outTraits.replace(i, toTrait);
      }
    }

    if (rel.getTraitSet().satisfies(outTraits)) {
      return rel;
    }

    // changeTraits registers the converted node with the planner, which supplies the actual
    // conversion.
    return planner.changeTraits(rel, outTraits);
  }

  /**
   * Single-trait variant: replaces only the trait of toTrait's definition; a null toTrait leaves
   * the target equal to rel's own traits, so rel is returned.
   */
  public static RelNode convertRequired(RelNode rel, RelTrait toTrait) {
    RelOptPlanner planner = rel.getCluster().getPlanner();
    RelTraitSet outTraits = rel.getTraitSet();
    if (toTrait != null) {
      outTraits = outTraits.replace(toTrait);
    }

    if (rel.getTraitSet().satisfies(outTraits)) {
      return rel;
    }

    return planner.changeTraits(rel, outTraits);
  }

  /**
   * With force false, the request is delegated to the planner via convertRequired with the target
   * distribution, collation and ODPS convention. With force true, the exchange is built directly
   * from physical nodes.
   */
  public static RelNode repartition(RelNode input,
                                     RelDistribution distribution,
                                     RelCollation collation,
                                     boolean force) {
    if (force) {
      // When the config asks for it, a broadcast is preceded by a forced gather into one SINGLETON
      // partition with no ordering. The recursive call targets SINGLETON, so it does not re-enter
      // this branch.
      if (distribution.getType() == RelDistribution.Type.BROADCAST_DISTRIBUTED
          && OdpsRelContext.getInstance(input.getCluster())
          .getConfig()
          .forceSingletonBroadcast()) {
        input = repartition(input,
            input.getTraitSet()
                .replace(OdpsRelDistributions.SINGLETON)
                .replace(OdpsRelCollations.EMPTY),
            true);
      }

      // If the distribution already matches, only an unmet collation is fixed, with a local sort
      // instead of a new shuffle.
      RelTraitSet traits = input.getTraitSet();
      if (traits.getTrait(RelDistributionTraitDef.INSTANCE).satisfies(distribution)) {
        if (traits.getTrait(RelCollationTraitDef.INSTANCE).satisfies(collation)) {
          return input;
        } else {
          return sort(input, collation);
        }
      }

      // The write converts its input to the ODPS convention; the read on top delivers the
      // requested distribution and collation.
      input = streamlineWrite(input, distribution, collation);
      return streamlineRead(input, distribution, collation);
    } else {
      return convertRequired(input,
          input.getTraitSet()
              .replace(distribution)
              .replace(collation)
              .replace(OdpsRel.CONVENTION));
    }
  }

  /**
   * Gathers all rows into a single SINGLETON partition with the given ordering, passing limit and
   * offset to both the write and the read.
   */
  public static RelNode repartition(RelNode input,
                                    RelCollation collation,
                                    long limit,
                                    long offset) {
    RelDistribution distribution = OdpsRelDistributions.SINGLETON;
    input = streamlineWrite(input, distribution, collation, limit, offset);
    return streamlineRead(input, distribution, collation, limit, offset);
  }

  /**
   * Unforced request for a distribution alone, with no required ordering.
   */
  public static RelNode repartition(RelNode input, RelDistribution distribution) {
    return repartition(input, distribution, OdpsRelCollations.EMPTY, false);
  }

  /**
   * Splits a trait set into its distribution and collation traits; other traits in the set are
   * ignored here.
   */
  public static RelNode repartition(RelNode input, RelTraitSet traits, boolean force) {
    return repartition(input,
        traits.getTrait(RelDistributionTraitDef.INSTANCE),
        traits.getTrait(RelCollationTraitDef.INSTANCE),
        force);
  }

  public static RelNode streamlineWrite(RelNode input,
                                        RelDistribution distribution,
                                        RelCollation collation) {
    // Passes -1 for the limit and 0 for the offset, the same defaults used by the three-argument
    // streamlineRead.
    return streamlineWrite(input, distribution, collation, -1, 0);
  }

  public static RelNode streamlineWrite(RelNode input,
                                        RelDistribution distribution,
                                        RelCollation collation,
                                        long limit,
                                        long offset) {
    return OdpsPhysicalStreamlineWrite.create(
        convertRequired(input, OdpsRel.CONVENTION),
        distribution,
        collation,
        limit,
        offset);
  }

  public static RelNode streamlineRead(RelNode input,
                                       RelDistribution distribution,
                                       RelCollation collation,
                                       long limit,
                                       long offset) {
    return OdpsPhysicalStreamlineRead.create(
        convertRequired(input, input.getTraitSet()),
        distribution,
        collation,
        limit,
        offset);
  }
  public static RelNode streamlineRead(RelNode input,
                                        RelDistribution distribution,
                                        RelCollation collation) {
    return streamlineRead(input, distribution, collation, -1, 0);
  }

  /**
   * Null offset and fetch make this a pure ordering step that never drops rows.
   */
  public static RelNode sort(RelNode input, RelCollation collation) {
    return OdpsPhysicalSort.create(input, collation, null, null);
  }
}
