/*
 * Creates and transforms distribution traits: hash, range, singleton, broadcast and any. Hash
 * factories sort the key ordinals and canonize a RelHashDistribution through
 * RelDistributionTraitDef. Range factories wrap a collation, an optional boundary list,
 * equivalence sets, a bucket count and a required flag into a canonized RelRangeDistribution.
 * partialApply remaps keys through a column mapping and falls back to a shorter key list or to ANY
 * when columns are lost. getParallelism reads the bucket count or the boundary count. The
 * remaining helpers rebuild a hash distribution with a single attribute changed. A bucket count of
 * -1 means no fixed bucket count, as partialApply treats it.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelDistributions;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsRelDistributions {

  public static final RelDistribution SINGLETON =
      new RelDistributionBase(RelDistribution.Type.SINGLETON, ImmutableIntList.of(), ImmutableList.of(), -1);
  public static final RelDistribution BROADCAST_DISTRIBUTED =
      new RelDistributionBase(RelDistribution.Type.BROADCAST_DISTRIBUTED, ImmutableIntList.of(), ImmutableList.of(), -1);
  public static final RelDistribution ANY = RelDistributions.ANY;


  /**
   * Hash分布
   *
   * @param columns 分桶列
   */
  public static RelDistribution hash(Collection<? extends Number> columns) {
    // Uses no fixed bucket count, a non-join hasher and the default TypeHasher version.
    return hash(columns, -1, false, TypeHasher.getDefaultVersion());
  }

  /**
   * Hash分布
   *
   * @param columns 分桶列
   * @param hasher 哈希器版本
   */
  public static RelDistribution hash(Collection<? extends Number> columns, String hasher) {
    // The hasher name is resolved to a version through TypeHasher.getVersion.
    return hash(columns, -1, false, TypeHasher.getVersion(hasher));
  }

  /**
   * Creates a hash distribution.
   *
   * <p>Multiple keys are sorted before the distribution is created.</p>
   *
   * @param columns       Ordinals of keys of hash distribution
   * @param bucketNum     Bucket number of hash distribution
   */
  public static RelDistribution hash(Collection<? extends Number> columns, int bucketNum) {
    return hash(columns, bucketNum, false, TypeHasher.getDefaultVersion());
  }

  /**
   * 不含等效关系的Hash分布
   *
   * @param columns       Ordinals of keys of hash distribution
   * @param bucketNum     Bucket number of hash distribution
   * @param isJoinHasher  是否是JoinHasher
   * @param hasher        Hasher版本
   */
  public static RelDistribution hash(Collection<? extends Number> columns,
                                     int bucketNum,
                                     boolean isJoinHasher,
                                     String hasher) {
    ImmutableIntList list = ImmutableIntList.copyOf(columns);
    // Sorting makes the key order irrelevant, so [3,1] and [1,3] canonize to the same trait.
    if (columns.size() > 1) {
      list = ImmutableIntList.copyOf(Ordering.natural().sortedCopy(list));
    }
    RelHashDistribution trait = new RelHashDistribution(list, bucketNum, isJoinHasher, ImmutableList.of(), hasher);
    return RelDistributionTraitDef.INSTANCE.canonize(trait);
  }

  /**
   * HashDistribution的完整语义创建方法
   * @param columns 分桶列
   * @param bucketNum 桶数
   * @param isJoinHasher 是否是JoinHasher
   * @param equivalentBitSets 等效关系集合
   * @param hasher 版本
   */
  public static RelDistribution hash(Collection<Integer> columns,
                                     int bucketNum,
                                     boolean isJoinHasher,
                                     ImmutableList<ImmutableBitSet> equivalentBitSets,
                                     String hasher) {
    ImmutableIntList list = ImmutableIntList.copyOf(columns);
    // Sorts only when the keys are out of order. The equivalence sets are passed through as given.
    if ((columns.size() > 1) && !Ordering.natural().isOrdered(list)) {
      list = ImmutableIntList.copyOf(Ordering.natural().sortedCopy(list));
    }
    RelHashDistribution trait = new RelHashDistribution( list, bucketNum, isJoinHasher, equivalentBitSets, hasher);
    return RelDistributionTraitDef.INSTANCE.canonize(trait);
  }

  /**
   * Creates a range distribution which has no boundary info.
   * @param columns       Ordinals of keys of range distribution.
   *                      columns -> [0, 1, 2, ...] asc for all key columns.
   *                      columns -> [-1, -2, -3, ...] desc for all key columns.
   */
  public static RelDistribution range(Collection<? extends Number> columns) {
    // A null boundary list means no boundary info, which getParallelism reports as -1.
    return range(columns, null);
  }

  /**
   * 基于OdpsRelCollation构建Range切割
   */
  public static RelDistribution range(RelCollation collation,
                                      List<ClusteredByDesc.KeyRange> boundaryList) {
    return range(collation, boundaryList, ImmutableList.of(), -1, false);
  }

  public static RelDistribution range(RelCollation collation,
                                      List<ClusteredByDesc.KeyRange> boundaryList,
                                      int bucketNum) {
    return range(collation, boundaryList, ImmutableList.of(), bucketNum, false);
  }

  public static RelDistribution range(RelCollation collation,
                                      List<ClusteredByDesc.KeyRange> boundaryList,
                                      boolean isRequired) {
    return range(collation, boundaryList, ImmutableList.of(), -1, isRequired);
  }

  public static RelDistribution range(RelCollation collation,
                                      List<ClusteredByDesc.KeyRange> boundaryList,
                                      ImmutableList<ImmutableBitSet> equivalentBitSets) {
    return range(collation, boundaryList, equivalentBitSets ,-1, false);
  }

  public static RelDistribution range(RelCollation collation,
                               List<ClusteredByDesc.KeyRange> boundaryList,
                               ImmutableList<ImmutableBitSet> equivalentBitSets,
                               int bucketNum,
                               boolean isRequired) {
    ImmutableList<ClusteredByDesc.KeyRange> ranges;
    // A null or already immutable list is used as is, and null stays null. Any other list is
    // copied.
    if ((boundaryList == null) || (boundaryList instanceof ImmutableList)) {
      ranges = (ImmutableList<ClusteredByDesc.KeyRange>) boundaryList;
    } else {
      ranges = ImmutableList.copyOf(boundaryList);
    }
    RelRangeDistribution trait =
        new RelRangeDistribution(collation, ranges, equivalentBitSets, bucketNum, isRequired);
    return RelDistributionTraitDef.INSTANCE.canonize(trait);
  }

  /**
   * Creates a range distribution from key ordinals.
   *
   * @param columns       Ordinals of keys of range distribution; a negative
   *                      value {@code -k - 1} means field {@code k} descending.
   * @param boundaryList  Boundary list which has values of range distribution.
   */
  public static RelDistribution range(Collection<? extends Number> columns,
                                      List<ClusteredByDesc.KeyRange> boundaryList) {
    ImmutableIntList list = ImmutableIntList.copyOf(columns);
    List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
    // Negative ordinals encode descending keys: -3 gives field 2 descending, because -(-3)-1 = 2,
    // so [0, -3] means field 0 ascending, then field 2 descending.
    for (Integer key : list) {
      fieldCollations.add(key < 0
          ? new OdpsRelFieldCollation(-key - 1, RelFieldCollation.Direction.DESCENDING)
          : new OdpsRelFieldCollation(key, RelFieldCollation.Direction.ASCENDING));
    }
    // Passing through OdpsRelCollations.of drops repeated fields.
    return range(OdpsRelCollations.of(fieldCollations), boundaryList);
  }

  /**
   * Creates a distribution of the given type with keys.
   *
   * @param type Type of distribution
   * @param keys Keys of distribution
   */
  public static RelDistribution create(
      RelDistribution.Type type,
      List<Integer> keys) {
    switch (type) {
      case HASH_DISTRIBUTED:
        // Hash and range are built from the key ordinals alone, with the default hasher, no fixed
        // bucket count and no boundaries.
        return hash(keys);
      case RANGE_DISTRIBUTED:
        return range(keys);
      case ANY:
        return ANY;
      case SINGLETON:
        return SINGLETON;
      case BROADCAST_DISTRIBUTED:
        return BROADCAST_DISTRIBUTED;
      default:
        throw new UnsupportedOperationException("Distribution type " + type + " unsupported.");
    }
  }

  public static ImmutableList<ImmutableBitSet> applyEquivalentBitSet(
      ImmutableList<ImmutableBitSet> equivalentBitSets, Mappings.TargetMapping mapping) {
    List<ImmutableBitSet> bitSets = new ArrayList<>();

    // Each column is mapped through the mapping, and columns whose target is negative, or whose
    // lookup throws, are left out.
    for (ImmutableBitSet b : equivalentBitSets) {
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      for (int bit : b) {
        try {
          int i = OdpsRelOptUtils.getMappingTargetOpt(mapping, bit);
          if (i >= 0) {
            builder.set(i);
          }
        } catch (Exception ex) {
          // ignore
        }
      }
      ImmutableBitSet tmp = builder.build();

      // A set needs at least two surviving columns to express an equivalence; for example {1,4}
      // with 1 mapped to 0 and 4 unmapped shrinks to {0} and is dropped.
      if (tmp.cardinality() > 1) {
        bitSets.add(tmp);
      }
    }
    return ImmutableList.copyOf(bitSets);
  }

  public static int getParallelism(RelDistribution distribution) {
    // Hash returns its bucket count, which may be -1. Range returns the number of boundaries, or
    // -1 when they are null or empty. Singleton returns 1. Every other type returns -1.
    switch (distribution.getType()) {
      case HASH_DISTRIBUTED: {
        RelHashDistribution hashDistribution = (RelHashDistribution) distribution;
        return hashDistribution.getBucketNum();
      }
      case RANGE_DISTRIBUTED: {
        RelRangeDistribution rangeDistribution = (RelRangeDistribution) distribution;
        if (rangeDistribution.getBoundaryList() != null
            && !rangeDistribution.getBoundaryList().isEmpty()) {
          return rangeDistribution.getBoundaryList().size();
        } else {
          return -1;
        }
      }
      case SINGLETON: {
        return 1;
      }
      default:
        return -1;
    }
  }

  public static RelDistribution partialApply(RelDistribution distribution, Mappings.TargetMapping mapping) {
    switch (distribution.getType()) {
      case HASH_DISTRIBUTED: {
        RelHashDistribution hashDist = (RelHashDistribution) distribution;
        List<Integer> keys = distribution.getKeys();
        // A hash distribution without keys is returned unchanged.
        if (keys.isEmpty()) {
          return distribution;
        }
        List<Integer> newKeys = Lists.newArrayList();
        for (Integer key : keys) {
          int target = OdpsRelOptUtils.getMappingTargetOpt(mapping, key);
          // A lost key turns a fixed-bucket distribution into ANY. Without a fixed bucket count
          // the key is skipped; for example keys [1,4] with only 1 mapped, to 0, give hash([0]).
          if (target < 0) {
            if (hashDist.getBucketNum() != -1) {
              // 固定桶数的分布丢失了分桶列，直接返回ANY
              return ANY;
            } else {
              continue;
            }
          } else {
            newKeys.add(target);
          }
        }
        if (newKeys.isEmpty()) {
          return ANY;
        } else {
          // The rebuilt hash keeps the bucket count, join-hasher flag and hasher, but it is built
          // without equivalence sets.
          return hash(newKeys, hashDist.getBucketNum(), hashDist.isJoinHasher(), hashDist.getHasher());
        }
      }

      case RANGE_DISTRIBUTED: {
        RelRangeDistribution rangeDist = (RelRangeDistribution) distribution;
        assert !rangeDist.getKeys().isEmpty();
        RelCollation collation = rangeDist.getCollation();
        List<OdpsRelFieldCollation> fields = Lists.newArrayList();
        boolean partialApplied = false;
        // Stops at the first unmapped key and keeps the mapped prefix; for example with keys
        // [a,b,c] and b unmapped, only a remains.
        for (RelFieldCollation fcol : collation.getFieldCollations()) {
          int i = OdpsRelOptUtils.getMappingTargetOpt(mapping, fcol.getFieldIndex());
          if (i < 0) {
            partialApplied = true;
            break;
          }
          fields.add(new OdpsRelFieldCollation(i, fcol.direction, fcol.nullDirection));
        }

        if (fields.isEmpty()) {
          return ANY;
        } else {
          ImmutableList<ImmutableBitSet> bitSets = applyEquivalentBitSet(rangeDist.getEquivalents(), mapping);
          // When the prefix is shorter than the original keys, the boundary list becomes null. The
          // equivalence sets are remapped through applyEquivalentBitSet.
          return range(OdpsRelCollations.of(fields),
              partialApplied ? null : rangeDist.getBoundaryList(),
              bitSets);
        }
      }

      default:
        // Other types use Calcite's own RelDistribution.apply.
        return distribution.apply(mapping);
    }
  }

  /**
   * 判断是否是带JoinHasher的Hash分布
   */
  public static boolean hasJoinHasher(RelDistribution distribution) {
    // Only hash distributions carry a join-hasher flag, so every other type answers false.
    if (distribution.getType() != RelDistribution.Type.HASH_DISTRIBUTED) {
      return false;
    }

    RelHashDistribution hashDistribution = (RelHashDistribution) distribution;
    return hashDistribution.isJoinHasher();
  }

  /**
   * 拷贝出一个不含JoinHasher的Hash分布
   */
  public static RelDistribution hashClearJoinHasher(RelDistribution distribution) {
    if (distribution.getType() != RelDistribution.Type.HASH_DISTRIBUTED) {
      return distribution;
    }

    RelHashDistribution hashDistribution = (RelHashDistribution) distribution;
    // Rebuilds through the full hash factory, keeping keys, bucket count, equivalences and hasher,
    // with the join-hasher flag cleared.
    return hash(hashDistribution.getKeys(),
        hashDistribution.getBucketNum(),
        false,
        hashDistribution.getEquivalents(),
        hashDistribution.getHasher());
  }

  /**
   * 拷贝出一个指定桶数的Hash分布
   */
  public static RelDistribution hashWithBucketNum(RelDistribution distribution, int bucketNum) {
    if (distribution.getType() != RelDistribution.Type.HASH_DISTRIBUTED) {
      return distribution;
    }

    RelHashDistribution hashDistribution = (RelHashDistribution) distribution;
    // Same rebuild as hashClearJoinHasher, but keeping the join-hasher flag and replacing the
    // bucket count. Non-hash distributions are returned unchanged.
    return hash(hashDistribution.getKeys(),
        bucketNum,
        hashDistribution.isJoinHasher(),
        hashDistribution.getEquivalents(),
        hashDistribution.getHasher());
  }

}
