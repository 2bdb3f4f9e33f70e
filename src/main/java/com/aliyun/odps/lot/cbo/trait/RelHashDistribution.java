/*
 * A hash-distribution trait that adds a join-hasher flag and a hasher name to the shared base
 * state of keys, equivalent bit sets and bucket count. Both extra fields take part in equality,
 * hashing, printing and satisfies, so traits with the same keys but a different hasher are
 * distinct, and neither satisfies the other. copyWithBucketNum and apply build new instances
 * rather than changing this one. apply remaps the keys through a column mapping and falls back to
 * ANY when a key is lost.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.mapping.Mappings;

public class RelHashDistribution extends RelDistributionBase {

  public RelHashDistribution(
      ImmutableIntList keys,
      int bucketNum,
      boolean isJoinHasher,
      ImmutableList<ImmutableBitSet> equivalentBitSets,
      String hasher) {
    super(RelDistribution.Type.HASH_DISTRIBUTED, keys, equivalentBitSets, bucketNum);
    this.isJoinHasher = isJoinHasher;
    this.hasher = hasher;
  }

  /**
   * Only the bucket count changes. The copy goes through the trait definition's canonize, so the
   * caller gets the canonical instance for an equal trait instead of a fresh object.
   */
  public RelHashDistribution copyWithBucketNum(int newBucketNum) {
    RelHashDistribution d = new RelHashDistribution(
        keys,
        newBucketNum,
        isJoinHasher,
        equivalentBitSets,
        hasher);
    return (RelHashDistribution) RelDistributionTraitDef.INSTANCE.canonize(d);
  }

  @Override
  public int hashCode() {
    // Mixes the flag and hasher into the base hash, so it stays consistent with equals, which also
    // compares them.
    return super.hashCode() * 31 + Objects.hash(isJoinHasher, hasher);
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) &&
      obj instanceof RelHashDistribution &&
      isJoinHasher == ((RelHashDistribution) obj).isJoinHasher &&
      hasher.equals(((RelHashDistribution) obj).getHasher());
  }

  @Override
  public String toString() {
    // Example: keys [0, 2], bucket 8, join hasher, no equivalent sets and the default hasher print
    // as "hash[0, 2](8),JoinHasher".
    StringBuilder sb = new StringBuilder(type.shortName);
    if (!keys.isEmpty()) {
      sb.append('[');
      int keyCount = keys.size();
      for (int i = 0; i < keyCount; ++i) {
        if (i > 0) {
          sb.append(',').append(' ');
        }
        sb.append(keys.get(i));
      }
      sb.append(']');
    }
    // A bucket count of -1 means unset and is not printed.
    if (bucketNum != -1) {
      sb.append('(').append(bucketNum).append(')');
    }
    if (isJoinHasher) {
      sb.append(",JoinHasher");
    }
    if (!equivalentBitSets.isEmpty()){
      sb.append('(');
      OdpsRelOptUtils.equivalentBitSetToString(sb, equivalentBitSets);
      sb.append(')');
    }
    if (!hasher.isEmpty() && !hasher.equals(TypeHasher.getDefaultVersion())) {
      // The default hasher is left out of the trait string.
      sb.append('(').append(hasher).append(')');
    }
    return sb.toString();
  }

  public boolean isJoinHasher() {
    return isJoinHasher;
  }

  public String getHasher() {
    return hasher;
  }

  @Override
  public RelDistribution apply(Mappings.TargetMapping mapping) {
    // With no keys there is nothing to remap, so the same instance is returned.
    if (keys.isEmpty()) {
      return this;
    }
    List<Integer> newKeys = Lists.newArrayList();
    for (Integer key : keys) {
      // A negative target means the key column does not survive the mapping, and the whole trait
      // becomes ANY rather than a shorter key list. Example: keys [1, 3] with 1→0 and 3→2 give
      // hash[0, 2], but if 3 is dropped the result is ANY.
      int i = OdpsRelOptUtils.getMappingTargetOpt(mapping, key);
      if (i >= 0) {
        newKeys.add(i);
      }  else {
        return OdpsRelDistributions.ANY;
      }
    }
    // Equivalent bit sets go through the same mapping, while the flag, bucket count and hasher
    // carry over unchanged.
    List<ImmutableBitSet> bitSets = OdpsRelDistributions.applyEquivalentBitSet(equivalentBitSets, mapping);
    return OdpsRelDistributions.hash(
        newKeys,
        bucketNum,
        isJoinHasher,
        ImmutableList.copyOf(bitSets),
        hasher);
  }

  @Override
  public boolean satisfies(RelTrait trait) {
    if (this == trait) {
      return true;
    }
    // The base check runs first, and only if it passes are the hash-specific fields compared.
    if (!super.satisfies(trait)) {
      return false;
    }
    if (trait instanceof RelHashDistribution) {
      RelHashDistribution t = (RelHashDistribution)trait;
      // Bucket count and hasher must match exactly, and then the join-hasher flag decides. A
      // required join hasher accepts either flag, while a required plain hasher rejects a
      // join-hasher actual. Example: actual (8, join) against required (8, plain) is false, and
      // actual (8, plain) against required (8, join) is true.
      if ((t.bucketNum == this.bucketNum) && t.hasher.equals(this.hasher)) {
        if (t.isJoinHasher) {
          // required join hasher, we must satisfy
          return true;
        }
        if (this.isJoinHasher) {
          // Actual hash distribution is join hasher and required hasher is
          // normal hasher, we must not satisfy
          return false;
        }
        return true;
      } else {
        return false;
      }
    } else {
      // For a non-hash requirement, passing the base check is enough. The assertion states that a
      // range requirement is not expected here.
      assert trait instanceof RelDistribution &&
          ((RelDistribution) trait).getType() != RelDistribution.Type.RANGE_DISTRIBUTED;
      return true;
    }
  }

  private final boolean isJoinHasher;

  private final String hasher;
}
