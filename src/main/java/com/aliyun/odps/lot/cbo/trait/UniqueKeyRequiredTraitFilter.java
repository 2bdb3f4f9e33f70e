/*
 * Picks at most one trait set whose hash distribution shares keys with the required ones, where
 * the metadata query reports those shared keys as unique. Traits must also satisfy the required
 * sort, and non-hash traits are dropped. Among the survivors, the one with the fewest distribution
 * keys wins.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.util.ImmutableBitSet;

public class UniqueKeyRequiredTraitFilter implements RequiredTraitFilter {
  @Override
  public List<RelTraitSet> filter(RelNode node,
                                  List<RelTraitSet> traits,
                                  List<Integer> requireDistributionKeys,
                                  RelCollation requireSort) {
    List<RelTraitSet> retTraits = new ArrayList<>();
    // With no required keys no shared key can exist, so nothing passes.
    if (requireDistributionKeys.isEmpty()) {
      return retTraits;
    }
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery)node.getCluster().getMetadataQuery();
    ImmutableBitSet requireDistKeyBitSet = ImmutableBitSet.of(requireDistributionKeys);
    for (RelTraitSet t : traits) {
      RelDistribution distribution = t.getTrait(RelDistributionTraitDef.INSTANCE);
      List<Integer> distKeys = distribution.getKeys();
      RelCollation collation = t.getTrait(RelCollationTraitDef.INSTANCE);
      if (!collation.satisfies(requireSort)) {
        continue;
      }
      boolean matched = false;
      switch (distribution.getType()) {
        case HASH_DISTRIBUTED:
          // Intersection, not equality: distribution keys {1,4} against required {1,2} test the
          // uniqueness of {1} alone.
          ImmutableBitSet commonKey = ImmutableBitSet.of(distKeys).intersect(requireDistKeyBitSet);
          if (commonKey.isEmpty()) {
            continue;
          }
          // Only an explicit TRUE passes; false or an unknown null result rejects the trait.
          Boolean unique = mq.areColumnsUnique(node, commonKey);
          if (!Boolean.TRUE.equals(unique)) {
            continue;
          } else {
            matched = true;
            break;
          }
        default:
      }

      if (matched) {
        retTraits.add(t);
      }
    }
    if (retTraits.isEmpty()) {
      return retTraits;
    }
    // Ties keep the earliest trait: key counts [2,1,1] select the second.
    RelTraitSet minKeysTrait = retTraits.get(0);
    int min = minKeysTrait.getTrait(RelDistributionTraitDef.INSTANCE).getKeys().size();
    for (RelTraitSet t : retTraits) {
      int numOfKeys = t.getTrait(RelDistributionTraitDef.INSTANCE).getKeys().size();
      if (numOfKeys < min) {
        minKeysTrait = t;
        min = numOfKeys;
      }
    }
    List<RelTraitSet> result = new ArrayList<>();
    result.add(minKeysTrait);
    return result;
  }
}
