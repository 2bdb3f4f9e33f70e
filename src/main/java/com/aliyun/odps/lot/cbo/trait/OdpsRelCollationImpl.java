/*
 * Builds a Calcite collation trait that also carries, for each sort key, a bit set of columns
 * known to hold equal values. Equality, hashing, ordering and satisfaction all take these sets
 * into account. The constructor copies both lists and requires the equivalence list to be empty or
 * to have exactly one entry per field collation. satisfies first tries the plain Calcite check and
 * then, if either side has equivalences, matches keys position by position through intersecting
 * sets. toString prints the keys compactly and appends the sets in parentheses.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.calcite.plan.RelMultipleTrait;
import org.apache.calcite.plan.RelTrait;
import org.apache.calcite.rel.RelCollationImpl;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * 特征的等效语义，包含了等效关系的OrderTrait
 * 等效集合表达方式:
 * {ImmutableBitSet[], ImmutableBitSet[], ImmutableBitSet[], ...}
 * 其中每个元素都是bitSet表达的一个等效集合
 */
public class OdpsRelCollationImpl extends RelCollationImpl implements OdpsRelTrait {

  /**
   * Position i holds the equivalence set of field collation i; an empty list means the collation
   * has no equivalence information.
   */
  private ImmutableList<ImmutableBitSet> equivalentBitSets;

  protected OdpsRelCollationImpl(List<OdpsRelFieldCollation> fieldCollations) {
    this(fieldCollations, ImmutableList.of());
  }

  protected OdpsRelCollationImpl(List<OdpsRelFieldCollation> fieldCollations,
                                 List<ImmutableBitSet> equivalentBitSet) {
    super(ImmutableList.copyOf(fieldCollations));
    this.equivalentBitSets = ImmutableList.copyOf(equivalentBitSet);
    // The length check uses the caller's list, so a non-empty equivalence list whose size differs
    // from the key count throws at construction.
    if (!this.equivalentBitSets.isEmpty() &&
        this.equivalentBitSets.size() != fieldCollations.size()) {
      throw new RuntimeException("EquivalentBitSets are the same as collation keys");
    }
  }

  @Override
  public int hashCode() {
    int r = super.hashCode();
    // With no equivalences the hash stays equal to the plain RelCollationImpl hash for the same
    // keys, which keeps it consistent with equals when compared against a plain collation.
    if (!equivalentBitSets.isEmpty()) {
      r = r * 31 + this.equivalentBitSets.hashCode();
    }
    return r;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    boolean same = super.equals(obj);
    // When obj is a plain RelCollationImpl with equal keys, the result is true whatever
    // equivalences this side carries.
    if (same && obj instanceof OdpsRelCollationImpl) {
      OdpsRelCollationImpl that = (OdpsRelCollationImpl) obj;
      return this.equivalentBitSets.equals(that.equivalentBitSets);
    } else {
      return same;
    }
  }

  @Override
  public int compareTo(@Nonnull RelMultipleTrait o) {
    int cmp = super.compareTo(o);

    // Ties on field collations are broken by comparing the equivalence lists lexicographically,
    // and a list that is a prefix of the other sorts first; for example [{0,1}] against
    // [{0,1},{2,3}] returns -1.
    if (cmp == 0) {
      if (o instanceof OdpsRelCollationImpl) {
        OdpsRelCollationImpl that = (OdpsRelCollationImpl) o;
        Iterator<ImmutableBitSet> iterator = that.equivalentBitSets.iterator();
        for (ImmutableBitSet b : equivalentBitSets) {
          if (!iterator.hasNext()) {
            return 1;
          }

          ImmutableBitSet b2 = iterator.next();
          int c = b.compareTo(b2);
          if (c != 0) {
            return c;
          }
        }
        cmp = iterator.hasNext() ? -1 : 0;
      }
    }

    return cmp;
  }

  @Override
  public boolean satisfies(RelTrait trait) {
    if (this == trait) {
      return true;
    }

    boolean satisfy = super.satisfies(trait);
    if (satisfy) {
      return true;
    }

    // 只需考虑RelCollation
    if (!(trait instanceof RelCollationImpl)) {
      return false;
    }

    List<ImmutableBitSet> list1 = this.equivalentBitSets;
    List<ImmutableBitSet> list2;
    // 若trait不含等效关系信息，直接按等价于EMPTY
    if (trait instanceof OdpsRelCollationImpl) {
      OdpsRelCollationImpl that = (OdpsRelCollationImpl) trait;
      list2 = that.equivalentBitSets;
    } else {
      list2 = ImmutableList.of();
    }

    // With no equivalences on either side, the Calcite check above has already given the answer,
    // which was negative.
    if (list1.isEmpty() && list2.isEmpty()) {
      return false;
    }

    List<RelFieldCollation> fieldCollations1 = this.getFieldCollations();
    List<RelFieldCollation> fieldCollations2 = ((RelCollationImpl) trait).getFieldCollations();
    int size = fieldCollations2.size();
    // Only a prefix is required: this collation must have at least as many keys as the required
    // trait, and only the first size of them are compared.
    if (fieldCollations1.size() < size) {
      return false;
    }
    for (int i = 0; i < size; ++i) {
      RelFieldCollation f1 = fieldCollations1.get(i);
      RelFieldCollation f2 = fieldCollations2.get(i);
      ImmutableBitSet b1;
      int fieldIndex1 = f1.getFieldIndex();
      // Each key is widened to its equivalence set, with the key itself added if missing; for
      // example, with this key 0 with set {0,3} and a required key 3 without equivalences, {0,3}
      // intersects {3}, so the position matches.
      if (list1.isEmpty()) {
        b1 = ImmutableBitSet.of(fieldIndex1);
      } else {
        b1 = list1.get(i);
        if (!b1.get(fieldIndex1)) {
          b1 = b1.union(ImmutableBitSet.of(fieldIndex1));
        }
      }

      ImmutableBitSet b2;
      int fieldIndex2 = f2.getFieldIndex();
      if (list2.isEmpty()) {
        b2 = ImmutableBitSet.of(fieldIndex2);
      } else {
        b2 = list2.get(i);
        if (!b2.get(fieldIndex2)) {
          b2 = b2.union(ImmutableBitSet.of(fieldIndex2));
        }
      }

      if (!b1.intersects(b2)) {
        return false;
      }

      // An equivalence only excuses a different field index; direction and null direction must
      // still be equal.
      if (!OdpsRelCollations.equalWithoutKey(f1, f2)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public String toString() {
    Iterator<RelFieldCollation> it = this.getFieldCollations().iterator();
    if (!it.hasNext()) {
      return "[]";
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append('[');

      while (true) {
        RelFieldCollation e = it.next();
        sb.append(e.getFieldIndex());
        RelFieldCollation.Direction direction = e.direction;
        // ascending with the ODPS default null direction is not printed
        if (direction != RelFieldCollation.Direction.ASCENDING ||
            e.nullDirection != OdpsRelFieldCollation.odpsDefaultNullDirection(direction)) {
          sb.append(' ').append(e.shortString());
        }

        if (!it.hasNext()) {
          sb.append(']');
          if (!equivalentBitSets.isEmpty()) {
            sb.append('(');
            OdpsRelOptUtils.equivalentBitSetToString(sb, equivalentBitSets);
            sb.append(')');
          }

          return sb.toString();
        }

        sb.append(',').append(' ');
      }
    }
  }

  @Override
  public List<ImmutableBitSet> getEquivalents() {
    // Returns the list held by this trait rather than a copy; it is immutable.
    return this.equivalentBitSets;
  }
}
