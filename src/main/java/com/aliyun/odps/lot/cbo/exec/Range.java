/*
 * Models multi-dimensional value ranges: a Range holds one Boundary per dimension plus a
 * per-dimension ascending flag, and each Boundary is a lower and an upper Pivot carrying a
 * Comparable value and an inclusion flag. Pivot ordering treats the shared sentinels GLOBAL_MIN,
 * GLOBAL_NULL and GLOBAL_MAX by reference identity and otherwise defers to the values' own
 * compareTo. Emptiness, overlap and intersection are built on that ordering, with intersect
 * choosing the tighter endpoint through getMax and getMin. Range-level comparisons flip the sign
 * for descending dimensions, so order follows each dimension's direction.
 */
package com.aliyun.odps.lot.cbo.exec;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.sql.type.SqlTypeName;

public class Range implements Comparable<Range> {

  /**
   * Sentinels are recognised by identity in compareTo, so a separately built Pivot holding
   * negative infinity counts as an ordinary value and is not equal to GLOBAL_MIN.
   */
  public static final Pivot GLOBAL_MIN = new Pivot(Double.NEGATIVE_INFINITY, false);
  public static final Pivot GLOBAL_MAX = new Pivot(Double.POSITIVE_INFINITY , false);
  /**
   * The null value is never dereferenced for this sentinel, because compareTo returns from the
   * identity branches before reaching val.compareTo.
   */
  public static final Pivot GLOBAL_NULL = new Pivot(null, false);

  /**
   * Lower above upper makes this boundary empty both by identity and by the cmp > 0 test in
   * isEmptyInterval.
   */
  public static final Boundary EMPTY_BOUNDARY = new Boundary(Range.GLOBAL_MAX, Range.GLOBAL_MIN);
  public static final Boundary INFINITY_BOUNDARY = new Boundary(Range.GLOBAL_MIN, Range.GLOBAL_MAX);

  private List<Boundary> dimensions;
  private List<Boolean> ascList;
  private SqlTypeName colType;

  /**
   * A range is the product of its dimensions, so one empty dimension empties the whole range; a
   * range with zero dimensions is not empty.
   */
  public static boolean isEmpty(Range range) {
    for (Boundary boundary : range.dimensions) {
      if (isEmptyInterval(boundary)) {
        return true;
      }
    }
    return false;
  }

  public static class Boundary {
    Pivot lower;
    Pivot upper;

    public Boundary(Pivot lower, Pivot upper) {
      this.lower = lower;
      this.upper = upper;
    }

    private Boundary() {}

    /**
     * The non-null check runs only when assertions are enabled.
     */
    public static Boundary of(Pivot min, Pivot max) {
      assert min != null && max != null;
      return new Boundary(min, max);
    }

    public Pivot getLower() {
      return lower;
    }

    public Pivot getUpper() {
      return upper;
    }

    /**
     * Uses Pivot.equals, so both the sentinel identity and the exclusive flag of GLOBAL_MIN and
     * GLOBAL_MAX must match.
     */
    public boolean isAll() {
      return lower.equals(GLOBAL_MIN) && upper.equals(GLOBAL_MAX);
    }

    @Override
    public int hashCode() {
      return Objects.hash(lower, upper);
    }

    @Override
    public String toString() {
      // Bracket shape follows the inclusion flags, for example a lower 1 inclusive and upper 5
      // exclusive prints as [1, 5).
      StringBuilder stringBuilder = new StringBuilder();
      if (getLower().isIncluded) {
        stringBuilder.append("[");
      } else {
        stringBuilder.append("(");
      }
      stringBuilder.append(getLower().getVal());
      stringBuilder.append(", ");
      stringBuilder.append(getUpper().getVal());
      if (getUpper().isIncluded) {
        stringBuilder.append("]");
      } else {
        stringBuilder.append(")");
      }
      return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof Boundary) {
        return (o == this) ||
                (((Boundary) o).getLower().equals(lower) && (((Boundary) o).getUpper().equals(upper)));
      }
      return false;
    }
  }

  /**
   * Swaps the endpoints of a non-empty interval, so [1, 5] becomes lower 5 and upper 1; an empty
   * input maps to the shared EMPTY_BOUNDARY instead of being flipped into a non-empty one.
   */
  public static Boundary reverse(Boundary boundary) {
    if (isEmptyInterval(boundary)) {
      return EMPTY_BOUNDARY;
    } else {
      return new Boundary(boundary.getUpper(), boundary.getLower());
    }
  }

  /**
   * Mutable through setters that return this for chaining.
   */
  public static class Pivot implements Comparable<Pivot> {
    Comparable val;

    public Pivot(Comparable val, boolean isIncluded) {
      this.val = val;
      this.isIncluded = isIncluded;
    }

    public Pivot() {}

    public Pivot setVal(Comparable val) {
      this.val = val;
      return this;
    }

    public Pivot setIsIncluded(boolean isIncluded) {
      this.isIncluded = isIncluded;
      return this;
    }

    public Comparable getVal() {
      return val;
    }

    public boolean isIncluded() {
      return isIncluded;
    }

    /**
     * Defaults to exclusive, so a Pivot made with the no-argument constructor is an exclusive null
     * value.
     */
    boolean isIncluded = false;

    @Override
    protected Object clone() throws CloneNotSupportedException {
      return new Pivot(val, isIncluded);
    }

    @Override
    public int hashCode() {
      return (Objects.hashCode(val) ^ Objects.hashCode(isIncluded));
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if (obj instanceof Pivot) {
        // Equal order alone is not enough: an inclusive 3 and an exclusive 3 compare as 0 yet are
        // not equal.
        return compareTo((Pivot) obj) == 0 && (isIncluded == ((Pivot) obj).isIncluded);
      } else {
        return false;
      }
    }

    // 顺序: GLOBAL_MIN < GLOBAL_NULL < 普通值 < GLOBAL_MAX
    @Override
    public int compareTo(Pivot o) {
      // The sentinel branches are tried in the order MIN, NULL, MAX, so for example GLOBAL_NULL
      // against GLOBAL_MAX is decided in the NULL branch and returns -1.
      if (this == GLOBAL_MIN || o == GLOBAL_MIN) {
        if (this == o) {
          return 0;
        } else {
          if (this == GLOBAL_MIN) {
            return -1;
          }
          return 1;
        }
      } else if (this == GLOBAL_NULL || o == GLOBAL_NULL) {
        if (this == o) {
          return 0;
        } else {
          if (this == GLOBAL_NULL) {
            return -1;
          }
          return 1;
        }
      } else if (this == GLOBAL_MAX || o == GLOBAL_MAX) {
        if (this == o) {
          return 0;
        } else {
          if (this == GLOBAL_MAX) {
            return 1;
          }
          return -1;
        }
      }
      return val.compareTo(o.val);
    }
  }

  public List<Boolean> getAscList() {
    return ascList;
  }

  /**
   * Builds a one-dimensional, ascending, closed range [min, max] through create and records the
   * column type.
   */
  public Range(Comparable minOriginalValue, Comparable maxOriginalValue, SqlTypeName colType) {
    Range range = Range.create(ImmutableList.of(Boundary.of(new Pivot(minOriginalValue, true), new Pivot(maxOriginalValue, true))));
    this.dimensions = range.dimensions;
    this.ascList = range.ascList;
    this.colType = colType;
  }

  /**
   * Throws IndexOutOfBoundsException via boundCheck for an index outside the dimension list.
   */
  public Pivot getMin(int indexOfDimension) {
    boundCheck(this, indexOfDimension);
    return dimensions.get(indexOfDimension).getLower();
  }

  public Pivot getUpper(int indexOfDimension) {
    boundCheck(this, indexOfDimension);
    return dimensions.get(indexOfDimension).getUpper();
  }

  public List<Boundary> getDimensions() {
    return dimensions;
  }

  public int getDimensionNumber() {
    return dimensions.size();
  }

  /**
   * Throws when the two ranges have different dimension counts.
   */
  private static void checkDimension(Range one, Range other) {
    if (one.dimensions.size() != other.dimensions.size()) {
      throw new UnsupportedOperationException("Two range's dimension are NOT same, with "
                              + one.dimensions.size() + " and " + other.dimensions.size());
    }
    if (one.dimensions.size() != other.dimensions.size()) {
      throw new UnsupportedOperationException("Two range's dimension are NOT same, with "
              + one.dimensions.size() + " and " + other.dimensions.size());
    }
  }

  /**
   * Inclusion does not affect compareTo, so it is checked separately: [3, 3] is non-empty, [3, 3)
   * is empty, and lower 5 with upper 1 is empty.
   */
  public static boolean isEmptyInterval(Boundary boundary) {
    if (boundary == Range.EMPTY_BOUNDARY) {
      return true;
    }
    int cmp = boundary.getLower().compareTo(boundary.getUpper());
    if (cmp > 0) {
      return true;
    }
    if (cmp == 0 && !(boundary.getLower().isIncluded && boundary.getUpper().isIncluded)) {
      return true;
    }
    return false;
  }

  /**
   * Takes the larger lower and the smaller upper, preferring the exclusive pivot on a tie: [1, 5]
   * with (3, 8] gives (3, 5], and [3, 5] with (3, 5] gives (3, 5].
   */
  public static Boundary intersect(Boundary one, Boundary other) {
    if (isEmptyInterval(one) || isEmptyInterval(other)) {
      return EMPTY_BOUNDARY;
    }
    if (isOverlapping(one, other)) {
      Pivot min = getMax(one.getLower(), other.getLower(), true);
      Pivot max = getMin(one.getUpper(), other.getUpper(), false);
      return new Boundary(min, max);
    }
    return EMPTY_BOUNDARY;
  }

  /**
   * Intersects dimension by dimension into a fresh range from create, whose ascList is all true
   * regardless of the inputs' lists.
   */
  public static Range intersect(Range one, Range other) {
    checkDimension(one, other);
    Range result = create(one.dimensions.size());
    for (int i = 0; i < one.dimensions.size(); i++) {
      result.dimensions.set(i, intersect(one.getDimensions().get(i), other.getDimensions().get(i)));
    }
    return result;
  }

  /**
   * Each lower must not exceed the other interval's upper, and a shared endpoint counts only when
   * both sides include it: [1, 3] and [3, 5] overlap, [1, 3) and [3, 5] do not.
   */
  public static boolean isOverlapping(Boundary one, Boundary other) {
    int cmp1 = one.getLower().compareTo(other.getUpper());
    int cmp2 = other.getLower().compareTo(one.getUpper());
    if (cmp1 == 0 && !(one.getLower().isIncluded && other.getUpper().isIncluded)) {
      return false;
    }
    if (cmp2 == 0 && !(other.getLower().isIncluded && one.getUpper().isIncluded)) {
      return false;
    }
    return cmp1 <= 0 && cmp2 <= 0;
  }

  /**
   * Asserts equal dimension counts; the direction lists are not enforced here.
   */
  private static void checkRange(Range one, Range other) {
    assert one.getDimensions().size() == other.getDimensions().size();
    // 对于两个joinRangeSet, 取交叠范围, 需要都是从大到小或者从小到大排列
    // 这里不进行检查
    one.getAscList().equals(other.getAscList());
  }

  /**
   * @return [0-cmpDimension)维度上两个范围是否有交叠
   */
  public static boolean isOverlapping(Range one, Range other, int cmpDimension) {
    // Compares the first cmpDimension dimensions lexicographically as tuples: the first pass
    // checks one's lowers against other's uppers, the second other's lowers against one's uppers,
    // each stopping at the first dimension that differs, and a full tie counts only if every pivot
    // visited is inclusive. With cmpDimension of 0 both passes tie and the result is true.
    checkRange(one, other);

    int cmp1 = 0;
    boolean allInclude = true;
    for (int i = 0; i < cmpDimension; i++) {
      if (!one.getDimensions().get(i).getLower().isIncluded) {
        allInclude = false;
      }
      if (!other.getDimensions().get(i).getUpper().isIncluded) {
        allInclude = false;
      }
      cmp1 = one.getDimensions().get(i).getLower().compareTo(other.getDimensions().get(i).getUpper());
      // A descending dimension negates the comparison, so a larger value counts as earlier.
      cmp1 *= one.getAscList().get(i) ? 1 : -1;
      if ((cmp1 != 0) && ((cmp1 < 0) || (cmp1 > 0))) {
        break;
      }
    }
    if (cmp1 == 0 && !allInclude) {
      return false;
    }

    if (cmp1 > 0) {
      return false;
    }

    int cmp2 = 0;
    allInclude = true;
    for (int i = 0; i < cmpDimension; i++) {
      if (!one.getDimensions().get(i).getUpper().isIncluded) {
        allInclude = false;
      }
      if (!other.getDimensions().get(i).getLower().isIncluded) {
        allInclude = false;
      }
      cmp2 = other.getDimensions().get(i).getLower().compareTo(one.getDimensions().get(i).getUpper());
      cmp2 *= one.getAscList().get(i) ? 1 : -1;
      if ((cmp2 != 0) && ((cmp2 < 0) || (cmp2 > 0))) {
        break;
      }
    }
    if (cmp2 == 0 && !allInclude) {
      return false;
    }

    if (cmp2 > 0) {
      return false;
    }

    return true;
  }

  /**
   * True only when every dimension is unbounded with the exclusive sentinels; a range with zero
   * dimensions returns true.
   */
  public static boolean isAll(Range range) {
    for (Boundary boundary : range.dimensions) {
      if (boundary.getLower().equals(GLOBAL_MIN)
              && boundary.getUpper().equals(GLOBAL_MAX)) {
        continue;
      } else {
        return false;
      }
    }
    return true;
  }

  public static boolean isInfinity(Boundary boundary) {
    if (boundary.getLower().equals(GLOBAL_MIN)
            && boundary.getUpper().equals(GLOBAL_MAX)) {
      return true;
    }
    return false;
  }

  /**
   * Stores the same Boundary instance in the target, not a copy.
   */
  public static void partialCopy(
          Range target,
          int dimensionOfTarget,
          Range source,
          int dimensionOfSource) {
    boundCheck(target, dimensionOfTarget);
    boundCheck(source, dimensionOfSource);
    target.dimensions.set(dimensionOfTarget, source.dimensions.get(dimensionOfSource));
  }

  private static void boundCheck(Range range, int indexOfDimension) {
    if (indexOfDimension < 0 || indexOfDimension >= range.dimensions.size()) {
      throw new IndexOutOfBoundsException("dimensionOfTarget is " + indexOfDimension + " and total dimensions is " + range.dimensions.size());
    }
  }

  /**
   * On equal values, asLower picks the exclusive pivot, which is the tighter lower bound;
   * otherwise the inclusive one is picked.
   */
  private static Pivot getMax(Pivot one, Pivot other, boolean asLower) {
    int compare = one.compareTo(other);
    if (compare < 0) {
      return other;
    }
    if (compare > 0) {
      return one;
    }

    if (asLower) {
      if (!one.isIncluded) {
        return one;
      } else {
        return other;
      }
    } else {
      if (one.isIncluded) {
        return one;
      } else {
        return other;
      }
    }
  }

  /**
   * On equal values, asLower picks the inclusive pivot; otherwise the exclusive one, which is the
   * tighter upper bound.
   */
  private static Pivot getMin(Pivot one, Pivot other, boolean asLower) {
    int compare = one.compareTo(other);
    if (compare < 0) {
      return one;
    }
    if (compare > 0) {
      return other;
    }
    if (asLower) {
      if (one.isIncluded) {
        return one;
      } else {
        return other;
      }
    } else {
      if (!one.isIncluded) {
        return one;
      } else {
        return other;
      }
    }
  }

  /**
   * Checks identity, so a lower bound equal in value to GLOBAL_MIN but separately constructed
   * returns false.
   */
  public boolean isGlobalMin(int i) {
    boundCheck(this, i);
    return this.dimensions.get(i).getLower() == GLOBAL_MIN;
  }

  public boolean isGlobalMax(int i) {
    boundCheck(this, i);
    return this.dimensions.get(i).getUpper() == GLOBAL_MAX;
  }

  /**
   * Every dimension shares EMPTY_BOUNDARY, so isEmpty is true for any positive count.
   */
  public static Range empty(int countOfDimension) {
    List<Boundary> boundaries = new ArrayList<Boundary>(countOfDimension);
    for (int i = 0; i < countOfDimension; i++) {
      boundaries.add(EMPTY_BOUNDARY);
    }
    return Range.create(boundaries);
  }

  /**
   * Every dimension starts unbounded and ascending; intersect relies on this list being
   * replaceable slot by slot.
   */
  public static Range create(int countOfDimension) {
    List<Boundary> boundaries = new ArrayList<Boundary>(countOfDimension);
    for (int i = 0; i < countOfDimension; i++) {
      boundaries.add(Boundary.of(GLOBAL_MIN, GLOBAL_MAX));
    }
    return Range.create(boundaries);
  }

  public static Range create(int countOfDimension, List<Boolean> ascList) {
    List<Boundary> boundaries = new ArrayList<Boundary>(countOfDimension);
    for (int i = 0; i < countOfDimension; i++) {
      boundaries.add(Boundary.of(GLOBAL_MIN, GLOBAL_MAX));
    }
    return Range.create(boundaries, ascList);
  }

  /**
   * The copy holds the same Boundary objects and takes colType, while its ascList is rebuilt by
   * create(List) as all true.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    Range copy = Range.create(this.dimensions);
    copy.colType = this.colType;
    return copy;
  }

  public Range() {
  }

  /**
   * Marks every dimension ascending.
   */
  public static Range create(List<Boundary> range) {
    List<Boolean> ascList = new ArrayList<>();
    for (Boundary b : range) {
      ascList.add(true);
    }
    return new Range(range, ascList);
  }

  public static Range create(List<Boundary> range, List<Boolean> ascList) {
    return new Range(range, ascList);
  }

  /**
   * Copying into copy-on-write lists detaches the range from the caller's lists and allows set,
   * which intersect and partialCopy use even when an ImmutableList was passed; the size check runs
   * only with assertions enabled.
   */
  private Range(List<Boundary> range, List<Boolean> ascList) {
    assert range.size() == ascList.size();
    this.dimensions = Lists.newCopyOnWriteArrayList(range);
    this.ascList = Lists.newCopyOnWriteArrayList(ascList);
  }

  /**
   * One-dimensional range from the two given pivots, ascending.
   */
  public static Range create(final Pivot min, final Pivot max) {
    return create(ImmutableList.of(Boundary.of(min, max)));
  }

  @Override
  public int hashCode() {
    // Hashing and equality look only at the dimensions, not at ascList or colType.
    return Objects.hashCode(dimensions);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Range) {
      return dimensions.equals(((Range) obj).dimensions);
    } else {
      return false;
    }
  }

  public SqlTypeName getColType() {
    return colType;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Range: [");
    for (int i = 0; i < dimensions.size(); i++) {
      if (i != 0) {
        stringBuilder.append(", ");
      }
      stringBuilder.append(dimensions.get(i).getLower());
    }
    stringBuilder.append("] - [");
    for (int i = 0; i < dimensions.size(); i++) {
      if (i != 0) {
        stringBuilder.append(", ");
      }
      stringBuilder.append(dimensions.get(i).getUpper());
    }
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public int compareTo(Range o) {
    if (this.getDimensionNumber() != o.getDimensionNumber()) {
      throw new RuntimeException(
              "The dimension is not equal:("
                      + this.getDimensionNumber()
                      + ","
                      + o.getDimensionNumber()
                      + ")");
    }

    int cmp = 0;
    for (Ord<Boundary> ord : Ord.zip(this.getDimensions())) {
      Boundary boundary = ord.getValue();
      cmp = boundary.getLower().compareTo(o.getDimensions().get(ord.i).getLower());
      cmp *= this.getAscList().get(ord.i) ? 1 : -1;
      if (cmp == 0) {
        cmp = boundary.getUpper().compareTo(o.getDimensions().get(ord.i).getUpper());
        cmp *= this.getAscList().get(ord.i) ? 1 : -1;
        if (cmp == 0) {
          continue;
        } else {
          break;
        }
      } else {
        break;
      }
    }
    return cmp;
  }
}
