/*
 * Filters candidate trait sets for a parent that needs rows clustered on a set of keys and sorted
 * by a given collation, using a stricter hash rule than overlap: a hash candidate is kept only
 * when all of its keys are required keys. Range-distributed candidates pass unchanged once their
 * collation satisfies the sort. Kept hash candidates go through partialFilter, which maps the
 * trait set onto the required keys and rebuilds its collation to cover every required key.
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

public class PartialRequiredTraitFilter implements RequiredTraitFilter {

  @Override
  public List<RelTraitSet> filter(
      RelNode parent, List<RelTraitSet> traits,
      List<Integer> requireClusterKeys,
      RelCollation requireSort) {
    List<RelTraitSet> retTraits = new ArrayList<>();

    // An empty required-key list yields no candidates at all, including range ones.
    if (requireClusterKeys.isEmpty()) {
      return retTraits;
    }

    for (RelTraitSet t : traits) {
      RelTraitSet candidateTrait = t;
      RelDistribution distribution =
          t.getTrait(RelDistributionTraitDef.INSTANCE);
      List<Integer> distKeys = distribution.getKeys();

      RelCollation collation = t.getTrait(
          RelCollationTraitDef.INSTANCE);
      if (!collation.satisfies(requireSort)) {
        continue;
      }

      boolean matched = false;
      switch (distribution.getType()) {
        case HASH_DISTRIBUTED:
          // distKeys should be the subset of requireClusterKeys
          if (requireClusterKeys.containsAll(distKeys)) {
            candidateTrait = partialFilter(requireClusterKeys, distribution, parent, candidateTrait);
            if (candidateTrait == null) {
              break;
            }
            matched = true;
          }
          break;
        // Range candidates are accepted without any key check; only the sort check above applies
        // to them.
        case RANGE_DISTRIBUTED:
          matched = true;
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
    // Since hash keys are a subset of the required keys here, clusteredKeys equals the hash keys
    // and this set holds the required keys the hash does not cover.
    ImmutableBitSet unclusteredKeys = requireDistKeysBitSet.except(ImmutableBitSet.of(distKeys));

    List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
    List<Integer> added = new ArrayList<>();

    RelCollation collation = partialTrait.getTrait(RelCollationTraitDef.INSTANCE);
    // Keeps the existing collation only while its fields are required keys, stopping at the first
    // that is not, so the kept order stays a true prefix.
    for (RelFieldCollation fieldCollation : collation.getFieldCollations()) {
      int idx = fieldCollation.getFieldIndex();
      if (!requireDistKeysBitSet.get(idx)) {
        break;
      }
      fieldCollations.add(OdpsRelFieldCollation.convert(fieldCollation));
      added.add(idx);
    }

    // Then the hash keys in ascending order, then the rest of the required keys; e.g. required
    // {1,2,3}, hash keys [2] and a collation starting 3 then 5 give [3,2,1].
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
