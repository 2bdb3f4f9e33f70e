/*
 * Common distribution trait holding a type, key columns, a bucket count and sets of equivalent
 * columns, and deciding when one distribution can stand in for a required one. Equality and
 * hashing cover exactly those four fields. satisfies dispatches on this distribution's type and,
 * for hash and range, hands the per-key comparison to hasEquivalentKeys, which accepts a key pair
 * that is the same column or linked through either side's equivalence sets as found by
 * equivalentBitSet.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.apache.calcite.plan.RelMultipleTrait;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.mapping.Mappings;

public class RelDistributionBase implements RelDistribution, OdpsRelTrait {

  /**
   * Type of distribution.
   */
  protected final RelDistribution.Type type;
  /**
   * Distribution keys.
   */
  protected final ImmutableIntList keys;
  /**
   * If dist type is hash, value represent bucket number, -1 means not determined.
   */
  protected final int bucketNum;
  /**
   * Equivalences among keys.
   */
  final ImmutableList<ImmutableBitSet> equivalentBitSets;

  /**
   * Creates a distribution.
   *
   * @param type              Type
   * @param keys              Keys; empty unless type is {@link RelDistribution.Type#HASH_DISTRIBUTED}
   *                          or {@link RelDistribution.Type#RANDOM_DISTRIBUTED}
   * @param equivalentKeySets equivalences among keys
   */
  protected RelDistributionBase(RelDistribution.Type type, ImmutableIntList keys,
                                ImmutableList<ImmutableBitSet> equivalentKeySets, int bucketNum) {
    this.type = Preconditions.checkNotNull(type);
    this.keys = keys;
    this.equivalentBitSets = equivalentKeySets;
    this.bucketNum = bucketNum;
    // Two or more hash keys must be in ascending order, so equal hash distributions line up key by
    // key; the next assertion allows keys only on hash and random types.
    assert type != RelDistribution.Type.HASH_DISTRIBUTED
        || this.keys.size() < 2
        || Ordering.natural().isOrdered(this.keys) : "key columns of hash distribution must be in order";
    assert (type == RelDistribution.Type.HASH_DISTRIBUTED
        || type == RelDistribution.Type.RANDOM_DISTRIBUTED)
        || this.keys.isEmpty();
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal distributions hash alike; any state a subclass
    // adds takes part in neither.
    return Objects.hash(type, keys, equivalentBitSets, bucketNum);
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj
        || obj instanceof RelDistributionBase
        && type == ((RelDistributionBase) obj).type
        && keys.equals(((RelDistributionBase) obj).keys)
        && equivalentBitSets.equals(((RelDistributionBase) obj).equivalentBitSets)
        && bucketNum == ((RelDistributionBase) obj).bucketNum;
  }

  @Override
  public String toString() {
    // Renders the type's short name, then the key list, then any equivalence sets in parentheses.
    if (this.keys.isEmpty()) {
      return type.shortName;
    } else {
      if (equivalentBitSets.isEmpty()) {
        return type.shortName + keys;
      }
      StringBuilder sb = new StringBuilder();
      sb.append(type.shortName).append(keys);
      sb.append('(');
      OdpsRelOptUtils.equivalentBitSetToString(sb, equivalentBitSets);
      sb.append(')');
      return sb.toString();
    }
  }

  @Override
  public ImmutableList<ImmutableBitSet> getEquivalents() {
    return equivalentBitSets;
  }

  @Override
  @Nonnull
  public RelDistribution.Type getType() {
    return type;
  }

  @Override
  @Nonnull
  public ImmutableIntList getKeys() {
    return keys;
  }

  public int getBucketNum() {
    return bucketNum;
  }

  @Override
  public RelDistribution apply(Mappings.TargetMapping mapping) {
    return this;
  }

  @Override
  public void register(RelOptPlanner planner) {
  }

  // from RelTrait
  @Override
  public RelDistributionTraitDef getTraitDef() {
    return RelDistributionTraitDef.INSTANCE;
  }

  /**
   * Hash and range need the same type and key count, with each key either equal or linked through
   * equivalences. Random satisfies only random or round robin. Singleton satisfies hash only when the hash
   * has exactly one bucket.
   */
  @Override
  public boolean satisfies(RelTrait trait) {
    if (trait == this) {
      return true;
    }
    // The argument is cast without a check, so callers must pass a distribution trait.
    RelDistribution d = (RelDistribution) trait;

    if (d.getType() == RelDistribution.Type.ANY) {
      return true;
    }
    final List<Integer> selfKeys = this.getKeys();
    final List<Integer> otherKeys = d.getKeys();

    List<ImmutableBitSet> otherBits;
    // Only a RelDistributionBase carries equivalences; any other required distribution contributes
    // none, leaving exact matches and this side's own sets.
    if (trait instanceof RelDistributionBase) {
      otherBits = ((RelDistributionBase) trait).getEquivalents();
    } else {
      otherBits = ImmutableList.of();
    }

    switch (type) {
      case HASH_DISTRIBUTED:
      case RANGE_DISTRIBUTED:
        if (d.getType() != type) {
          return false;
        }
        // Bucket count is not compared, so hash distributions with different bucket counts can
        // still satisfy each other.
        if (selfKeys.size() != otherKeys.size()) {
          return false;
        }
        return hasEquivalentKeys(otherKeys, otherBits);
      case RANDOM_DISTRIBUTED:
        return d.getType() == RelDistribution.Type.ROUND_ROBIN_DISTRIBUTED
            || d.getType() == RelDistribution.Type.RANDOM_DISTRIBUTED;
      case SINGLETON:
        switch (d.getType()) {
          case HASH_DISTRIBUTED:
            if (d instanceof RelHashDistribution) {
              int bucketNumber = ((RelHashDistribution) d).getBucketNum();
              if (bucketNumber == 1) {
                return true;
              }
            }
            return false;
          case RANGE_DISTRIBUTED:
            return false;
          case RANDOM_DISTRIBUTED:
          case ROUND_ROBIN_DISTRIBUTED:
          case SINGLETON:
            return true;
          default:
            return false;
        }
      default:
        // Any other type, such as broadcast, satisfies only a required distribution of the same
        // type.
        return d.getType() == type;
    }
  }

  @Override
  public boolean isTop() {
    return false;
  }

  @Override
  public int compareTo(RelMultipleTrait o) {
    return -1;
  }

  protected boolean hasEquivalentKeys(
      List<Integer> thatKeys,
      List<ImmutableBitSet> thatEquivalentSet) {
    final List<Integer> keys = getKeys();
    int keyCount = keys.size();
    if (keyCount != thatKeys.size()) {
      return false;
    }
    // Keys are matched by position: self [1,2] against required [1,3] compares 1 with 1, then 2
    // with 3.
    for (int i = 0; i < keyCount; i++) {
      int key = keys.get(i);
      int thatKey = thatKeys.get(i);
      if (key == thatKey) {
        // The two keys are the same column
        continue;
      }
      // E.g. self key 2 with own sets [{2,3}] and required key 3 with no sets: only bitSet is
      // found and it contains 3, so the pair matches; with no sets on either side the pair fails.
      ImmutableBitSet bitSet = equivalentBitSet(key, equivalentBitSets);
      ImmutableBitSet thatBitSet = equivalentBitSet(thatKey, thatEquivalentSet);
      if (bitSet == null) {
        if (thatBitSet == null) {
          return false;
        } else {
          if (!thatBitSet.get(key)) {
            return false;
          }
        }
      } else {

        // If bitSet and thatBitSet are both valid key strings which means they
        // have intersect bits.
        if (thatBitSet == null) {
          if (!bitSet.get(thatKey)) {
            return false;
          }
        } else {
          if (!bitSet.intersects(thatBitSet)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  private static ImmutableBitSet equivalentBitSet(
      int key, List<ImmutableBitSet> equivalentBitSetList) {
    // Returns the first set containing the key, or null; if a key appears in several sets, list
    // order decides which one is compared.
    for (ImmutableBitSet b : equivalentBitSetList) {
      if (b.get(key)) {
        return b;
      }
    }
    return null;
  }
}
