/*
 * Chooses one hash distribution, with a bucket count, that every join input is aligned to, aiming
 * to reuse the bucketing inputs already deliver. align computes input sizes and each input's
 * column offset in the joined row, then perform groups the hash-distributed inputs whose delivered
 * keys all appear among their join keys. perform picks the group with the largest total size,
 * searches bucket counts for the lowest estimated data movement, and rollup builds one hash trait
 * per input from its join keys.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

public class HashAlignStrategy implements AlignStrategy {

  /**
   * Size bounds per bucket: total size / SIZE_MAX gives the fewest buckets tried and total size /
   * SIZE_MIN gives the most.
   */
  private static final double SIZE_MIN = 64 * 1024 * 1024;
  private static final double SIZE_MAX = 256 * 1024 * 1024;

  @Override
  public List<RelTraitSet> align(OdpsMultiJoin join, List<RelTraitSet> inputTraits,
      RelTraitSet requiredTrait, boolean sort) {
    List<Double> sizes = OdpsRelMdUtils.getSize(join.getInputs());
    List<Integer> shifts = Lists.newArrayList();
    int shift = 0;
    // Offsets accumulate field counts: inputs with 3 and 5 fields get shifts [0, 3], moving local
    // indices into the index space of the join keys.
    for (int i = 0; i < join.getInputs().size(); ++i) {
      RelNode r = join.getInput(i);
      shifts.add(shift);
      shift += r.getRowType().getFieldCount();
    }
    return perform(inputTraits, join.getJoinKeys(), shifts, sizes, join.getCluster(), sort);
  }

  List<RelTraitSet> perform(List<RelTraitSet> traits, List<List<RexNode>> joinKeys,
      List<Integer> shifts, List<Double> sizes, RelOptCluster cluster, boolean sort) {
    // collect information from trait
    Multimap<Integer, Integer> numBuckets2Ordinal = HashMultimap.create();
    Multimap<List<Integer>, Integer> keyOrdinals2Ordinal = HashMultimap.create();
    for (Ord<RelTraitSet> ord : Ord.zip(traits)) {
      RelDistribution d = ord.e.getTrait(RelDistributionTraitDef.INSTANCE);
      if (d.getType() != RelDistribution.Type.HASH_DISTRIBUTED) {
        continue;
      }
      assert d instanceof RelHashDistribution;
      RelHashDistribution hd = (RelHashDistribution) d;
      List<Integer> deliveredKeys = d.getKeys();

      // skip the ones not appear in join key
      ImmutableBitSet keyBits = RelOptUtil.InputFinder.bits(joinKeys.get(ord.i), null);
      // koi collects the positions 0..n-1 of the delivered keys, but only if every shifted key is
      // among this input's join-key columns. An input with keys outside the join keys joins no
      // group.
      List<Integer> koi = Lists.newArrayList();
      for (Ord<Integer> o : Ord.zip(deliveredKeys)) {
        int target = o.e + shifts.get(ord.i);
        if (!keyBits.get(target)) {
          // key appears in row type but not in join keys
          // pass all
          koi = null;
          break;
        }
        koi.add(o.i);
      }

      if (koi != null) {
        keyOrdinals2Ordinal.put(koi, ord.i);
        int numBuckets = hd.getBucketNum();
        if (numBuckets > 0) {
          numBuckets2Ordinal.put(numBuckets, ord.i);
        }
      }
    }

    List<Integer> bestKeyOrdinal = null;
    double size = 0;
    // The group with the largest summed input size wins, so the biggest inputs keep their
    // bucketing.
    for (List<Integer> o : keyOrdinals2Ordinal.keySet()) {
      Collection<Integer> ordinals = keyOrdinals2Ordinal.get(o);
      double agg = ordinals.stream().mapToDouble(i -> sizes.get(i)).sum();
      if (agg > size) {
        bestKeyOrdinal = o;
        size = agg;
      }
    }

    Collection<Integer> interestedOrdinals = keyOrdinals2Ordinal.get(bestKeyOrdinal);
    double si = sizes.stream().mapToDouble(Double::doubleValue).sum();
    // Example: a total of 1073741824 gives minDop 4 and maxDop 16; the largest delivered bucket
    // count can raise maxDop further.
    int minDop = (int) Math.max(si / SIZE_MAX, 1);
    int maxDop = (int) Math.max(si / SIZE_MIN, minDop);
    Set<Integer> buckets = numBuckets2Ordinal.keySet();
    // Collections.max needs at least one positive bucket count recorded above.
    maxDop = Math.max(maxDop, Collections.max(buckets));

    double cost = Double.MAX_VALUE;
    int best = -1;
    // Only counts that divide or are divided by some delivered bucket count are costed. Strict <
    // keeps the smallest count among ties.
    for (int i = minDop; i <= maxDop; ++i) {
      if (!favorable(buckets, i)) {
        continue;
      }
      double probCost = cost(i, sizes, traits, interestedOrdinals);
      if (probCost < cost) {
        cost = probCost;
        best = i;
      }
    }

    return rollup(best, bestKeyOrdinal, joinKeys, cluster, sort);
  }

  /**
   * For each input, the join key at each chosen position must reference exactly one column, which
   * becomes a hash key under bucket count best. With sort, all join-key columns are added to the
   * collation.
   */
  private List<RelTraitSet> rollup(int best, List<Integer> keyOrdinals, List<List<RexNode>> keys,
      RelOptCluster cluster, boolean sort) {
    List<RelTraitSet> traits = Lists.newArrayList();
    for (int i = 0; i < keys.size(); ++i) {
      List<RexNode> k = keys.get(i);
      List<Integer> distKeys = Lists.newArrayList();
      for (Integer o : keyOrdinals) {
        RexNode key = k.get(o);
        ImmutableBitSet bits = RelOptUtil.InputFinder.bits(key);
        assert bits.cardinality() == 1;
        distKeys.add(bits.nth(0));
      }
      RelTraitSet trait =
          cluster.traitSet().replace(OdpsRelDistributions
              .hash(distKeys, best));

      if (sort) {
        RelCollation c = TraitAlignmentUtil.addCollationKeysIfNotExists(
            trait.getTrait(RelCollationTraitDef.INSTANCE), RelOptUtil.InputFinder.bits(k, null));
        trait = trait.replace(c);
      }

      traits.add(trait);
    }
    return traits;
  }

  /**
   * Inputs outside roi, or without positive hash buckets, cost their full size. A bucket count
   * equal to p costs nothing, a multiple of p costs 0.1 × size, and a divisor of p costs 0.5 ×
   * size. Example: p = 8 and size 100 give cost 0 at 8, 10 at 16 and 50 at 4.
   */
  private double cost(int numBuckets, List<Double> sizes, List<RelTraitSet> traits,
      Collection<Integer> roi) {
    double cost = 0;
    for (int i = 0; i < sizes.size(); ++i) {
      Double size = sizes.get(i);
      if (!roi.contains(i)) {
        cost += size;
        continue;
      }

      RelDistribution d = traits.get(i).getTrait(RelDistributionTraitDef.INSTANCE);
      if (d.getType() != RelDistribution.Type.HASH_DISTRIBUTED) {
        cost += size;
        continue;
      }
      assert d instanceof RelHashDistribution;
      RelHashDistribution hd = (RelHashDistribution) d;
      int p = hd.getBucketNum();
      if (p <= 0) {
        cost += size;
        continue;
      }

      if (numBuckets == p) {
        continue;
      } else if (numBuckets % p == 0) {
        cost += size * 0.1;
      } else if (p % numBuckets == 0) {
        cost += size * 0.5;
      } else {
        cost += size;
      }

    }
    return cost;
  }

  /**
   * Example: with buckets {8}, a probe of 4 or 16 passes and 6 fails.
   */
  private boolean favorable(Collection<Integer> buckets, int prob) {
    for (int i : buckets) {
      if (i % prob == 0 || prob % i == 0) {
        return true;
      }
    }
    return false;
  }
}
