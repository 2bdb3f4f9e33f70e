/*
 * Wraps a Guava Range to describe an interval of comparable values, with its endpoints, whether
 * each is included, and overlap, intersection and union. A missing endpoint is reported as the
 * GLOBAL_MIN or GLOBAL_MAX sentinel from ClusteredByDesc, or as an infinity by the double
 * accessors. The factory of turns nulls, sentinels and equal endpoints into half-bounded,
 * unbounded or empty instances. intersect and union return the shared EMPTY_BOUNDARY and
 * INFINITY_BOUNDARY where they can, and recognise them by reference.
 */
package com.aliyun.odps.lot.cbo.exec;

import com.google.common.collect.BoundType;

public class Boundary<T extends Comparable<T>> implements Cloneable {

  /**
   * (0, 0] holds no value, so Guava reports it empty; intersect and union treat this exact
   * instance as the empty set by reference.
   */
  public static final Boundary EMPTY_BOUNDARY = new Boundary(0, 0, false, true);
  public static final Boundary INFINITY_BOUNDARY =
      new Boundary(com.google.common.collect.Range.all());

  private final com.google.common.collect.Range<T> range;

  /**
   * An unbounded lower side returns the GLOBAL_MIN sentinel rather than a real value of type T, so
   * callers should compare results with ClusteredByDesc.compareValue, which recognises the
   * sentinel.
   */
  public T getLower() {
    return range.hasLowerBound() ? range.lowerEndpoint()
                                 : (T) ClusteredByDesc.GLOBAL_MIN;
  }

  /**
   * Parses the endpoint's string form, so it only works for endpoints whose toString is a number;
   * an unbounded side gives negative infinity.
   */
  public double getLowerValue() {
    if (range.hasLowerBound()) {
      return Double.parseDouble(range.lowerEndpoint().toString());
    }
    return Double.NEGATIVE_INFINITY;
  }

  /**
   * An unbounded side counts as not included.
   */
  public boolean getIncludeLower() {
    return range.hasLowerBound() ? range.lowerBoundType() == BoundType.CLOSED : false;
  }

  public T getUpper() {
    return range.hasUpperBound() ? range.upperEndpoint()
                                 : (T) ClusteredByDesc.GLOBAL_MAX;
  }

  public double getUpperValue() {
    if (range.hasUpperBound()) {
      return Double.parseDouble(range.upperEndpoint().toString());
    }
    return Double.POSITIVE_INFINITY;
  }

  public boolean getIncludeUpper() {
    return range.hasUpperBound() ? range.upperBoundType() == BoundType.CLOSED : false;
  }

  /**
   * Guava throws for a lower endpoint above the upper and for (a, a), so of() catches equal
   * endpoints with an open side before calling this.
   */
  private Boundary(T lower, T upper, boolean includeLower, boolean includeUpper) {
    assert ClusteredByDesc.compareValue(lower, upper) <= 0;
    BoundType lowerBoundType = includeLower ? BoundType.CLOSED : BoundType.OPEN;
    BoundType upperBoundType = includeUpper ? BoundType.CLOSED : BoundType.OPEN;
    this.range = com.google.common.collect.Range.range(lower, lowerBoundType, upper, upperBoundType);
  }

  Boundary(com.google.common.collect.Range<T> range) {
    this.range = range;
  }
  
  /**
   * Null endpoints mean unbounded, and the inclusive flag of an unbounded side is ignored.
   * Example: of(null, 10, true, true) becomes fromUpperBound(10, true), everything up to and
   * including 10.
   */
  public static <T extends Comparable<T>> Boundary<T> of(T lower, T upper, boolean includeLower,
      boolean includeUpper) {
    if (lower == null) {
      lower = (T) ClusteredByDesc.GLOBAL_MIN;
    }
    if (upper == null) {
      upper = (T) ClusteredByDesc.GLOBAL_MAX;
    }
    if (lower == ClusteredByDesc.GLOBAL_MIN || upper == ClusteredByDesc.GLOBAL_MAX) {
      if (lower == ClusteredByDesc.GLOBAL_MIN && upper == ClusteredByDesc.GLOBAL_MAX) {
        return INFINITY_BOUNDARY;
      } else if (lower == ClusteredByDesc.GLOBAL_MIN) {
        return Boundary.fromUpperBound(upper, includeUpper);
      } else {
        return Boundary.fromLowerBound(lower, includeLower);
      }
    } else {
      // Equal endpoints with any open side hold nothing: of(5, 5, true, false) returns
      // EMPTY_BOUNDARY, while of(5, 5, true, true) is the single point [5, 5].
      if (!includeLower || !includeUpper) {
        if (ClusteredByDesc.compareValue(lower, upper) == 0) {
          return EMPTY_BOUNDARY;
        }
      }
      return new Boundary<T>(lower, upper, includeLower, includeUpper);
    }
  }

  public static <T extends Comparable<T>> Boundary<T> fromLowerBound(T bound, boolean includeBound) {
    BoundType boundType = includeBound ? BoundType.CLOSED : BoundType.OPEN;
    return new Boundary<>(com.google.common.collect.Range.downTo(bound, boundType));
  }

  public static <T extends Comparable<T>> Boundary<T> fromUpperBound(T bound, boolean includeBound) {
    BoundType boundType = includeBound ? BoundType.CLOSED : BoundType.OPEN;
    return new Boundary<>(com.google.common.collect.Range.upTo(bound, boundType));
  }

  /**
   * Compares by value, so it also recognises unbounded ranges that are not the INFINITY_BOUNDARY
   * instance.
   */
  public boolean isAll() {
    return com.google.common.collect.Range.all().equals(range);
  }

  @Override
  public int hashCode() {
    return range.hashCode();
  }

  /**
   * An unbounded side is printed as open, with the GLOBAL_MIN or GLOBAL_MAX sentinel as its
   * endpoint.
   */
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    if (getIncludeLower()) {
      stringBuilder.append("[");
    } else {
      stringBuilder.append("(");
    }

    stringBuilder.append(getLower());
    stringBuilder.append(", ");
    stringBuilder.append(getUpper());

    if (getIncludeUpper()) {
      stringBuilder.append("]");
    } else {
      stringBuilder.append(")");
    }

    return stringBuilder.toString();
  }

  public boolean equals(Object o) {
    if (o instanceof Boundary) {
      return o == this || range.equals(((Boundary) o).range);
    } else {
      return false;
    }
  }

  public boolean isEmptyInterval() {
    return range.isEmpty();
  }

  /**
   * Guava counts touching ranges as connected, so [1, 3) and [3, 5] overlap here even though they
   * share no value.
   */
  public boolean isOverlapping(Boundary<T> other) {
    return range.isConnected(other.range);
  }

  // Returns EMPTY_BOUNDARY if they are not connected
  public Boundary<T> intersect(Boundary<T> other) {
    if (this == INFINITY_BOUNDARY || other == INFINITY_BOUNDARY) {
      if (this == INFINITY_BOUNDARY) {
        return other;
      } else {
        return this;
      }
    }
    if (this == EMPTY_BOUNDARY || other == EMPTY_BOUNDARY) {
      return EMPTY_BOUNDARY;
    }
    // Adjacent ranges such as [1, 3] and (3, 5] pass this check and yield the empty (3, 3]. That
    // result is a different instance from EMPTY_BOUNDARY, so test it with isEmptyInterval rather
    // than by reference.
    if (!range.isConnected(other.range)) {
      return EMPTY_BOUNDARY;
    }
    return new Boundary<>(range.intersection(other.range));
  }

  /**
   * Returns the smallest range covering both, gaps included: [1, 2] with [5, 6] gives [1, 6].
   */
  public Boundary<T> union(Boundary<T> other) {
    if (this == INFINITY_BOUNDARY || other == INFINITY_BOUNDARY) {
      return INFINITY_BOUNDARY;
    }
    if (this == EMPTY_BOUNDARY || other == EMPTY_BOUNDARY) {
      if (this == EMPTY_BOUNDARY) {
        return other;
      } else {
        return this;
      }
    }
    return new Boundary<>(range.span(other.range));
  }

  /**
   * Sharing the range is enough because Guava ranges are immutable.
   */
  protected Object clone() {
    return new Boundary<>(this.range);
  }
}
