/*
 * Turns an unconverted AbstractAggregate into a physical hash or sorted aggregate by choosing
 * input traits and converting the input to them through aggregate(). PARTIAL_AGG covers stages
 * that are not the last. The two final builders cover the last stage. For a one-pass aggregate
 * they first try trait sets pulled from the input, adjusted to fit the group keys, then fall back
 * to getCompleteTraits unless a pulled variant already succeeded without a correlated shuffle.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RequiredTraitFilter;
import com.aliyun.odps.lot.cbo.trait.TraitAlignmentUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.util.ImmutableBitSet;

public class AggregateBuildRules {

  public static final RelOptRule FINAL_HASH_AGG = new FinalAggregateBuilder(true);
  public static final RelOptRule FINAL_SORTED_AGG = new FinalAggregateBuilder(false);
  public static final RelOptRule PARTIAL_AGG = new PartialAggregateBuilder();

  /**
   * Converts the logical input to the requested traits and builds a physical node from agg over
   * it; the caller picks both the traits and hash versus sorted.
   */
  public static AbstractAggregate aggregate(
      AbstractAggregate agg, RelTraitSet traits, boolean hash) {
    RelNode input =
        OdpsRelOptRule.convertRequired(agg.getInput(), traits);
    if (hash) {
      return OdpsPhysicalHashAggregate.create(agg, input);
    } else {
      return OdpsPhysicalSortedAggregate.create(agg, input);
    }
  }

  /**
   * Takes the trait sets the input can already provide and filters them against the group keys,
   * using the filter selected by the configured correlated shuffle type; the result can be empty,
   * which ONE_PASS checks.
   */
  static List<RelTraitSet> pullTraits(RelNode input, ImmutableBitSet group) {
    List<RelTraitSet> originPulledTrait = TraitAlignmentUtil.pull(input);
    OptimizerConfig config = OdpsRelContext.getInstance(input.getCluster()).getConfig();
    List<Integer> groupKeys = group.asList();
    RequiredTraitFilter filter =
        TraitAlignmentUtil.defaultTraitFilter(config.getCorrelatedShuffleType());
    return filter.filter(input, originPulledTrait, groupKeys);
  }

  public static class PartialAggregateBuilder extends OdpsRelOptRule {

    PartialAggregateBuilder() {
      super(operandJ(AbstractAggregate.class, Convention.NONE,
          n -> !n.isLastStage() && n.isValid(), any()));
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      AbstractAggregate agg = call.rel(0);
      RelTraitSet traits = agg.getCluster().traitSet().replace(OdpsRel.CONVENTION);
      boolean hash = true;
      ImmutableBitSet collation = agg.requiredCollation();
      // Without a required collation the partial stage is a hash aggregate with only the
      // convention set. With one, e.g. required {3} and group set {0,1}, the input is hash
      // distributed on [0,1,3], sorted by completeRequiredCollation, and a sorted aggregate is
      // built.
      if (collation != null) {
        // include the group keys in the shuffle keys
        collation = collation.union(agg.getGroupSet());
        traits = traits.replace(OdpsRelDistributions.hash(collation.asList()))
            .replace(agg.completeRequiredCollation());
        hash = false;
      }
      call.transformTo(aggregate(agg, traits, hash));
    }
  }

  public static class FinalAggregateBuilder extends OdpsRelOptRule {

    private final boolean hash;

    FinalAggregateBuilder(boolean hash) {
      // The hash variant matches only when no aggregate call carries a collation; the sorted
      // variant matches only valid aggregates.
      super(operandJ(AbstractAggregate.class, Convention.NONE,
          n -> n.isLastStage() && (hash ? !AggregateRules.hasCollationInAggCall(n.getAggCallList())
              : n.isValid()), any()),
          "FinalAggregateBuilder" + (hash ? "(Hash)" : "(Sorted)"));
      this.hash = hash;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      AbstractAggregate agg = call.rel(0);
      OptimizerConfig config = OdpsRelContext.getInstance(agg.getCluster()).getConfig();
      // Pulled input traits are tried only when the aggregate runs in one pass; other last stages
      // go straight to the complete traits.
      if (isOnePass(agg)) {
        List<RelTraitSet> derivedTraits = pullTraits(agg.getInput(), agg.getGroupSet());
        // A singleton distribution is offered as an extra candidate when the input allows it.
        if (OdpsRelOptUtils.singletonApplicable(agg.getInput())) {
          RelTraitSet singleton = agg.getCluster().traitSet().replace(OdpsRelDistributions.SINGLETON);
          derivedTraits.add(singleton);
        }

        boolean transformed = false;
        boolean isCorrelatedShuffle = false;
        for (RelTraitSet relTraitSet : derivedTraits) {
          RelDistribution distribution = relTraitSet.getTrait(RelDistributionTraitDef.INSTANCE);
          RelCollation collation = relTraitSet.getTrait(RelCollationTraitDef.INSTANCE);
          // A distribution whose keys are a subset of the group set is kept, e.g. hash[0] for
          // group {0,1}; otherwise hash and range are rebuilt on all group keys and other types
          // pass through unchanged.
          if (!agg.getGroupSet().contains(ImmutableBitSet.of(distribution.getKeys()))) {
            switch (distribution.getType()) {
              case HASH_DISTRIBUTED:
                distribution = OdpsRelDistributions.hash(agg.getGroupSet().asList());
                break;
              case RANGE_DISTRIBUTED:
                if (config.enableRangeShuffle()) {
                  distribution = OdpsRelDistributions.range(agg.getGroupSet().asList());
                } else {
                  // A range distribution on non-group keys is dropped from the candidates when
                  // range shuffle is disabled.
                  continue;
                }
                break;
              default:
                break;
            }
          }
          // Hash aggregation needs no input order, so the collation is cleared.
          if (hash) {
            relTraitSet = relTraitSet.replace(distribution).replace(OdpsRelCollations.EMPTY)
                .replace(OdpsRel.CONVENTION);
          } else {
            // Sorted aggregation needs the input sorted by every group key, followed by each
            // aggregate call's own collation keys in call order.
            collation =
                TraitAlignmentUtil.addCollationKeysIfNotExists(collation, agg.getGroupSet());
            List<RelFieldCollation> newCollationFields =
                Lists.newArrayList(collation.getFieldCollations());
            for (AggregateCall aggregateCall : agg.getAggCallList()) {
              newCollationFields.addAll(aggregateCall.getCollation().getFieldCollations());
            }
            relTraitSet = relTraitSet.replace(distribution)
                .replace(OdpsRelCollations.of(OdpsRelFieldCollation.convert(newCollationFields)))
                .replace(OdpsRel.CONVENTION);
          }
          AbstractAggregate node = aggregate(agg, relTraitSet, hash);
          call.transformTo(node);
          transformed = true;
          // fewer shuffle keys than group keys is a correlated shuffle, so the default traits
          // are still added below
          if (distribution.getKeys().size() < agg.getGroupCount()) {
            isCorrelatedShuffle = true;
          }
        }
        // Return only if some pulled variant was produced and none used fewer shuffle keys than
        // group keys; otherwise the default variants are registered too.
        if (transformed && !isCorrelatedShuffle) {
          return;
        }
      }
      List<RelTraitSet> defaultTraits =
      getCompleteTraits(agg, hash);

      for (RelTraitSet relTraitSet : defaultTraits) {
        AbstractAggregate node = aggregate(agg, relTraitSet, hash);
        call.transformTo(node);
      }
    }

    /**
     * Only the first aggregate call's stage is inspected; with no calls the distinct stage
     * decides.
     */
    private boolean isOnePass(AbstractAggregate agg) {
      if (agg.getAggCallList().isEmpty()) {
        return agg.getDistinctStage() == OdpsAggregateCall.Stage.Complete;
      } else {
        return agg.getAggCallList().get(0).getStage()
            == OdpsAggregateCall.Stage.Complete;
      }
    }

    /**
     * One trait set per candidate distribution: singleton when there are no group keys, otherwise
     * hash on all group keys plus singleton when the input allows it. Sorted mode also requires
     * completeRequiredCollation, hash mode the empty collation.
     */
    private static List<RelTraitSet> getCompleteTraits(AbstractAggregate agg, boolean hash) {
      ImmutableBitSet groupSet = agg.getGroupSet();
      List<RelDistribution> dists = Lists.newArrayList();
      if (groupSet.isEmpty()) {
        dists.add(OdpsRelDistributions.SINGLETON);
      } else {
        dists.add(OdpsRelDistributions.hash(groupSet.asList()));
        if (OdpsRelOptUtils.singletonApplicable(agg.getInput())) {
          dists.add(OdpsRelDistributions.SINGLETON);
        }
      }

      RelCollation collation = OdpsRelCollations.EMPTY;
      if(!hash){
        collation = agg.completeRequiredCollation();
      }
      List<RelTraitSet> relTraitSetList = Lists.newArrayList();
      for (RelDistribution dist : dists) {
        relTraitSetList.add(
            agg.getCluster().traitSet().replace(dist).replace(collation).replace(OdpsRel.CONVENTION)
        );
      }
      return relTraitSetList;
    }
  }
}
