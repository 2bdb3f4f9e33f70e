/*
 * Reduces the candidate trait sets to at most two: one hash-distributed choice and one
 * range-distributed choice, in that order. A single pass keeps the current best of each kind, and
 * the range choice is then replaced by its aligned form from AlignUtil. Traits with other
 * distribution types are dropped, and the required sort is not consulted.
 */
package com.aliyun.odps.lot.cbo.trait;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;

public class Top1RequiredTraitFilter implements RequiredTraitFilter {
  @Override
  public List<RelTraitSet> filter(RelNode parent,
                                  List<RelTraitSet> traits,
                                  List<Integer> requiredDistributionKeys, RelCollation requiredSort) {
    RelTraitSet hashTrait = null;
    boolean hashPerfect = false;
    RelTraitSet rangeTrait = null;
    for (RelTraitSet traitSet : traits) {
      RelDistribution distribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
      switch (distribution.getType()) {
        case HASH_DISTRIBUTED:
          if (hashTrait == null) {
            hashTrait = traitSet;
          }
          // The first hash trait whose key count equals the required key count replaces the
          // first-seen one, once; the bucket comparison below can still move past it. Example: T1
          // with 10 buckets and matching keys, then T2 with 20 buckets: T1 is taken as perfect,
          // then 10 < 20 picks T2.
          if (!hashPerfect && traitSet.getTrait(RelDistributionTraitDef.INSTANCE)
              .getKeys()
              .size() == requiredDistributionKeys.size()) {
            hashPerfect = true;
            hashTrait = traitSet;
          }
          RelHashDistribution enforceHashDistribution =
              (RelHashDistribution) hashTrait.getTrait(RelDistributionTraitDef.INSTANCE);
          RelHashDistribution cmpHashDistribution = (RelHashDistribution) distribution;
          if (enforceHashDistribution.getBucketNum() < cmpHashDistribution.getBucketNum()) {
            hashTrait = traitSet;
          }
          break;
        case RANGE_DISTRIBUTED:
          RelRangeDistribution cmpRangeDistribution = (RelRangeDistribution) distribution;
          // Range traits without boundaries are never candidates. Among the rest the one with the
          // most boundaries wins, and the first one wins on ties.
          if (cmpRangeDistribution.getBoundaryList() == null || cmpRangeDistribution.getBoundaryList().isEmpty()) {
            break;
          }
          if (rangeTrait == null) {
            rangeTrait = traitSet;
          }
          RelRangeDistribution enforceRangeDistribution =
              (RelRangeDistribution) rangeTrait.getTrait(RelDistributionTraitDef.INSTANCE);
          if (enforceRangeDistribution.getBoundaryList() == null
              || (cmpRangeDistribution.getBoundaryList() != null
              && enforceRangeDistribution.getBoundaryList().size() < cmpRangeDistribution.getBoundaryList().size())) {
            rangeTrait = traitSet;
          }
        default:
          break;
      }
    }

    List<RelTraitSet> alignedTraits = new ArrayList<>();
    if (hashTrait != null) {
      alignedTraits.add(hashTrait);
    }
    if (rangeTrait != null) {
      RelRangeDistribution rangeDistribution =
          (RelRangeDistribution) rangeTrait.getTrait(RelDistributionTraitDef.INSTANCE);
      rangeTrait = rangeTrait.replace(AlignUtil.aligned(rangeDistribution, false));
      alignedTraits.add(rangeTrait);
    }
    return alignedTraits;
  }
}
