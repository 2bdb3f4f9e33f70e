/*
 * A range-distribution trait whose partitioning is described by a collation, an optional list of
 * key ranges, a bucket count and a required flag. The base key list is left empty. getKeys and
 * getOrders derive the key indexes and ascending flags from the collation. satisfies compares
 * collation fields over the shorter length, then boundaries. When the required side has no
 * boundaries it falls back to bucket counts; otherwise each required range must contain the actual
 * range at the same position. apply remaps the collation fields and equivalent bit sets through a
 * column mapping and canonizes the result.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.mapping.Mappings;

public class RelRangeDistribution extends RelDistributionBase {

  /**
   * Creates a range-distribution trait.
   */
  public RelRangeDistribution(RelCollation collation,
                              ImmutableList<ClusteredByDesc.KeyRange> boundaryList,
                              ImmutableList<ImmutableBitSet> equivalentBitSets,
                              int bucketNum,
                              boolean isRequired) {
    // The base receives an empty key list because the key columns live in the collation, which is
    // why getKeys reads them from there.
    super(Type.RANGE_DISTRIBUTED, EMPTY, equivalentBitSets, bucketNum);
    this.collation = collation;
    this.boundaryList = boundaryList;
    this.isRequired = isRequired;
  }

  @Override
  public int hashCode() {
    // Folds the collation, boundary list and required flag into the base hash; Objects.hash
    // accepts a null boundary list.
    return super.hashCode() * 31 + Objects.hash(collation, boundaryList, isRequired);
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) &&
        obj instanceof RelRangeDistribution &&
        collation.equals(((RelRangeDistribution) obj).collation) &&
        (boundaryList == ((RelRangeDistribution) obj).boundaryList ||
         (boundaryList != null && ((RelRangeDistribution) obj).boundaryList != null &&
          boundaryList.equals(((RelRangeDistribution) obj).boundaryList))) &&
      isRequired == ((RelRangeDistribution) obj).isRequired;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(type.shortName);
    if (!collation.getFieldCollations().isEmpty()) {
      sb.append(collation);
    }
    if (boundaryList != null) {
      // Instead of every range, the string shows the range count and the hash of the list's text,
      // for example "[4,<hash>]" for four ranges.
      sb.append('[').append(boundaryList.size()).append(',').append(boundaryList.toString().hashCode()).append(']');
    }
    if (!equivalentBitSets.isEmpty()) {
      sb.append('(');
      OdpsRelOptUtils.equivalentBitSetToString(sb, equivalentBitSets);
      sb.append(')');
    }
    return sb.toString();
  }

  @Override
  public boolean satisfies(RelTrait trait) {
    if (this == trait) {
      return true;
    }
    if (!super.satisfies(trait)) {
      return false;
    }
    if (trait instanceof RelRangeDistribution) {
      RelRangeDistribution distribution = (RelRangeDistribution) trait;
      List<RelFieldCollation> fieldCollations0 = this.getCollation().getFieldCollations();
      List<RelFieldCollation> fieldCollations1 = distribution.getCollation().getFieldCollations();
      // Only the common prefix of the two collations is checked, pair by pair with
      // OdpsRelCollations.equalWithoutKey. Extra fields on the longer side are not examined, so an
      // empty collation on either side passes this step.
      int size = Math.min(fieldCollations0.size(), fieldCollations1.size());
      for (int i = 0; i < size; ++i) {
        if (!OdpsRelCollations.equalWithoutKey(fieldCollations0.get(i), fieldCollations1.get(i))) {
          return false;
        }
      }
      List<ClusteredByDesc.KeyRange> b2 = distribution.getBoundaryList();
      int bucketNum2 = distribution.getBucketNum();
      // Rules when the required side has no boundaries: a required bucket count of -1 accepts
      // anything. If this side also has no boundaries, an unset own count (-1) accepts, and
      // otherwise the counts must be equal. If this side has boundaries, their number must equal
      // the required bucket count. Example: 4 actual ranges against a required count of 4 is true,
      // and against 8 is false.
      if (b2 == null) {
        if (bucketNum2 == -1) {
          return true;
        } else if (boundaryList == null) {
          if (bucketNum == -1) {
            return true;
          } else {
            return bucketNum == bucketNum2;
          }
        } else {
          return boundaryList.size() == bucketNum2;
        }
      } else if (boundaryList == null) {
        return false;
      } else if (boundaryList.size() != b2.size()) {
        return false;
      } else if (boundaryList.size() == 0) {
        return true;
      }
      // The containment check needs each key's column index and an ascending flag, built here from
      // this trait's collation.
      List<ClusteredByDesc.KeyInfo> keyInfos = collation.getFieldCollations().stream()
          .map(fieldCollation -> new ClusteredByDesc.KeyInfo(
              fieldCollation.getFieldIndex(),
              fieldCollation.getDirection() == RelFieldCollation.Direction.ASCENDING))
          .collect(Collectors.toList());
      int i = 0;
      // Ranges are paired by position: the i-th required range must contain the i-th actual range
      // for every i.
      for (ClusteredByDesc.KeyRange keyRange : b2) {
        if (!ClusteredByDesc.KeyRange.contains(keyRange, boundaryList.get(i), keyInfos)) {
          return false;
        }
        i++;
      }
      return true;
    } else {
      // For a non-range requirement, passing the base check is enough. The assertion states that a
      // hash requirement is not expected here.
      assert trait instanceof RelDistribution && ((RelDistribution) trait).getType() != Type.HASH_DISTRIBUTED;
      return true;
    }
  }

  public RelCollation getCollation() {
    return collation;
  }

  @Nonnull
  public ImmutableIntList getKeys() {
    // Builds a new list on each call in collation order; for example, collation [2 DESC, 0 ASC]
    // gives keys [2, 0].
    List<Integer> keys = new ArrayList<>();
    for (RelFieldCollation relFieldCollation : collation.getFieldCollations()) {
      keys.add(relFieldCollation.getFieldIndex());
    }
    return ImmutableIntList.copyOf(keys);
  }

  public ImmutableList<ClusteredByDesc.KeyRange> getBoundaryList() {
    return boundaryList;
  }

  public List<Boolean> getOrders() {
    // Holds true for ascending and false for any other direction, so [2 DESC, 0 ASC] yields
    // [false, true].
    List<Boolean> orders = new ArrayList<>();
    for (RelFieldCollation relFieldCollation : collation.getFieldCollations()) {
      orders.add(relFieldCollation.getDirection() == RelFieldCollation.Direction.ASCENDING);
    }
    return orders;
  }

  @Override
  public RelDistribution apply(Mappings.TargetMapping mapping) {
    List<OdpsRelFieldCollation> fields = Lists.newArrayList();
    for (RelFieldCollation f : collation.getFieldCollations()) {
      // A field with no target, or a lookup that throws IndexOutOfBoundsException, turns the whole
      // result into ANY rather than a shortened collation.
      try {
      int idx = f.getFieldIndex();
      int i = OdpsRelOptUtils.getMappingTargetOpt(mapping, idx);
      if (i >= 0 ){
        fields.add(new OdpsRelFieldCollation(i, f.direction, f.nullDirection));
      } else {
        return OdpsRelDistributions.ANY;
      }
      } catch (IndexOutOfBoundsException e) {
        return OdpsRelDistributions.ANY;
      }
    }
    List<ImmutableBitSet> bitSets = OdpsRelDistributions.applyEquivalentBitSet(equivalentBitSets, mapping);
    // The boundary list, bucket count and required flag carry over unchanged, and only field
    // indexes and equivalent bit sets are remapped.
    return getTraitDef().canonize(
        new RelRangeDistribution(
            OdpsRelCollations.of(fields),
            this.boundaryList,
            ImmutableList.copyOf(bitSets),
            this.bucketNum,
            this.isRequired));
  }

  public boolean isRequired() {
    return isRequired;
  }

  private static final ImmutableIntList EMPTY = ImmutableIntList.of();

  private final RelCollation collation;
  private final ImmutableList<ClusteredByDesc.KeyRange> boundaryList;
  private final boolean isRequired;
}
