/*
 * Filters candidate trait sets down to those a parent can use when it needs rows clustered on some
 * keys and sorted by a given collation, accepting hash-distributed candidates whose keys merely
 * overlap the required keys. Each overlapping hash candidate goes to partialFilter, which maps the
 * trait set onto the required keys and rebuilds its collation so that every required key appears
 * in it. A null from partialFilter discards the candidate.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

public class OverlapRequiredTraitFilter implements RequiredTraitFilter {

  @Override
  public List<RelTraitSet> filter(
      RelNode parent, List<RelTraitSet> traits,
      List<Integer> requireDistributionKeys,
      RelCollation requireSort) {
    List<RelTraitSet> retTraits = new ArrayList<>();

    // With no required keys nothing can overlap, so the result is empty rather than every
    // candidate.
    if (requireDistributionKeys.isEmpty()) {
      return retTraits;
    }
    ImmutableBitSet requiredDistKeyBitSet = ImmutableBitSet.of(requireDistributionKeys);

    for (RelTraitSet t : traits) {
      RelTraitSet candidateTrait = t;
      RelDistribution distribution =
          t.getTrait(RelDistributionTraitDef.INSTANCE);
      List<Integer> distKeys = distribution.getKeys();
      ImmutableBitSet distributionBitSet = ImmutableBitSet.of(distKeys);

      RelCollation collation = t.getTrait(
          RelCollationTraitDef.INSTANCE);
      // The sort check runs first, so a candidate whose distribution matches but whose collation
      // is weaker is still dropped.
      if (!collation.satisfies(requireSort)) {
        continue;
      }

      boolean matched = false;
      switch (distribution.getType()) {
        case HASH_DISTRIBUTED:
          // Overlap is enough: hash keys [2,4] match required [1,2] on field 2 even though 4 is
          // not required.
          if (distributionBitSet.intersects(requiredDistKeyBitSet)) {
            candidateTrait = partialFilter(requireDistributionKeys, distribution, parent, candidateTrait);
            if (candidateTrait == null) {
              break;
            }
            matched = true;
          }
          break;
      }

      if (matched) {
        retTraits.add(candidateTrait);
      }
    }

    return retTraits;
  }

  private RelTraitSet partialFilter(List<Integer> requireDistKeys, RelDistribution distribution,
      RelNode node, RelTraitSet candidateTrait) {
    ImmutableBitSet requireDistKeysBitSet = ImmutableBitSet.of(requireDistKeys);
    List<Integer> distKeys = distribution.getKeys();
    ImmutableBitSet clusteredKeys = ImmutableBitSet.of(distKeys).intersect(requireDistKeysBitSet);

    RelHashDistribution hashDistribution = (RelHashDistribution) distribution;
    // A bucket count other than -1 is a determined one, and then overlap is not enough: every hash
    // key must be a required key, or the candidate is rejected.
    if (hashDistribution.getBucketNum() != -1) {
      if (!requireDistKeys.containsAll(distKeys)) {
        return null;
      }
    }

    // Construct key mapping
    int maxField = node.getRowType().getFieldCount();
    // Required-key fields map to themselves and every other field maps to -1, within the parent's
    // field count.
    Mappings.TargetMapping mapping = Mappings.target(key -> {
          if (requireDistKeys.contains(key)) {
            return key;
          }
          return -1;
        }, maxField, maxField);

    // Construct candidate distribution
    RelTraitSet partialTrait = RelTraitSetUtil.partialApply(candidateTrait, mapping);
    ImmutableBitSet unclusteredKeys = requireDistKeysBitSet.except(ImmutableBitSet.of(distKeys));

    List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
    List<Integer> added = new ArrayList<>();

    RelCollation collation = partialTrait.getTrait(RelCollationTraitDef.INSTANCE);
    // Keeps the existing collation only while its fields are required keys, stopping at the first
    // field that is not, so the kept order stays a true prefix.
    for (RelFieldCollation fieldCollation : collation.getFieldCollations()) {
      int idx = fieldCollation.getFieldIndex();
      if (!requireDistKeysBitSet.get(idx)) {
        break;
      }
      fieldCollations.add(OdpsRelFieldCollation.convert(fieldCollation));
      added.add(idx);
    }

    // Appends the hash keys that are also required, in ascending order, then the remaining
    // required keys; e.g. required {1,2,3}, hash keys [2,4] and a collation starting 3 then 0 give
    // [3,2,1].
    for (Integer k : clusteredKeys) {
      if (!added.contains(k)) {
        fieldCollations.add(new OdpsRelFieldCollation(k));
        added.add(k);
      }
    }

    for (Integer k : unclusteredKeys) {
      if (!added.contains(k)) {
        fieldCollations.add(new OdpsRelFieldCollation(k));
      }
    }

    return partialTrait.replace(OdpsRelCollations.of(fieldCollations));
  }

}
