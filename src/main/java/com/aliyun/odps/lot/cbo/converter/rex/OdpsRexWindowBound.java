/*
 * Supplies window frame bounds as RexWindowBound subclasses. The unbounded and current-row bounds
 * are shared instances, while each offset bound is created per call and compares by direction and
 * offset expression. The static helpers read any RexWindowBound, not only these ones, through its
 * isCurrentRow, isUnbounded, isPreceding and getOffset answers, to turn it into a row offset or to
 * order two bounds.
 */
package com.aliyun.odps.lot.cbo.converter.rex;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Objects;

import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.rex.RexWindowBound;

/**
 * Window frame bounds built straight from the parsed frame: UNBOUNDED PRECEDING/FOLLOWING,
 * CURRENT ROW, and "offset PRECEDING/FOLLOWING".
 */
public abstract class OdpsRexWindowBound extends RexWindowBound {

  public static final RexWindowBound CURRENT_ROW = new CurrentRow();

  /**
   * Unbounded does not override equals, so these two shared instances are what make two unbounded
   * bounds of the same direction equal.
   */
  private static final RexWindowBound UNBOUNDED_PRECEDING = new Unbounded(true);
  private static final RexWindowBound UNBOUNDED_FOLLOWING = new Unbounded(false);

  /**
   * Orders bounds by the row they stand for: unbounded preceding, then preceding offsets from the
   * farthest, current row, following offsets from the nearest, unbounded following. Offsets that
   * are not numeric literals compare as equal to each other.
   */
  public static final Comparator<RexWindowBound> COMPARATOR =
      Comparator.comparingInt(OdpsRexWindowBound::rank)
          .thenComparing(OdpsRexWindowBound::signedOffset,
              Comparator.nullsFirst(Comparator.naturalOrder()));

  public static RexWindowBound createUnbounded(boolean preceding) {
    return preceding ? UNBOUNDED_PRECEDING : UNBOUNDED_FOLLOWING;
  }

  public static RexWindowBound createBounded(boolean preceding, RexNode offset) {
    return new Bounded(preceding, offset);
  }

  /**
   * The bound as a row offset from the current row: negative for preceding, positive for
   * following, Long.MIN_VALUE / Long.MAX_VALUE for unbounded. A null bound counts as current row.
   */
  public static long extractBound(RexWindowBound bound) {
    if (bound == null || bound.isCurrentRow()) {
      return 0L;
    }
    if (bound.isUnbounded()) {
      // Example: 3 PRECEDING gives -3 and 2 FOLLOWING gives 2.
      return bound.isPreceding() ? Long.MIN_VALUE : Long.MAX_VALUE;
    }
    BigDecimal offset = offsetValue(bound);
    if (offset == null) {
      throw new IllegalArgumentException("window bound offset is not a numeric literal: "
          + bound.getOffset());
    }
    // longValue drops any fraction, so 1.5 FOLLOWING gives 1.
    long value = offset.longValue();
    return bound.isPreceding() ? -value : value;
  }

  /**
   * The rank alone orders bounds of different kinds: for example, 5 PRECEDING ranks 1 and 2
   * FOLLOWING ranks 3, so their offsets are never compared.
   */
  private static int rank(RexWindowBound bound) {
    if (bound.isCurrentRow()) {
      return 2;
    }
    if (bound.isUnbounded()) {
      return bound.isPreceding() ? 0 : 4;
    }
    return bound.isPreceding() ? 1 : 3;
  }

  /**
   * This is consulted only between bounds of equal rank. Negating preceding offsets puts 10
   * PRECEDING (-10) before 3 PRECEDING (-3); a non-literal offset gives null, which nullsFirst
   * places ahead of numeric offsets of the same rank.
   */
  private static BigDecimal signedOffset(RexWindowBound bound) {
    if (bound.isCurrentRow() || bound.isUnbounded()) {
      return BigDecimal.ZERO;
    }
    BigDecimal offset = offsetValue(bound);
    if (offset == null) {
      return null;
    }
    return bound.isPreceding() ? offset.negate() : offset;
  }

  private static BigDecimal offsetValue(RexWindowBound bound) {
    RexNode offset = bound.getOffset();
    // Only a literal holding a BigDecimal counts; any other offset expression gives null.
    if (offset instanceof RexLiteral && ((RexLiteral) offset).getValue() instanceof BigDecimal) {
      return (BigDecimal) ((RexLiteral) offset).getValue();
    }
    return null;
  }

  private static final class CurrentRow extends OdpsRexWindowBound {
    @Override
    public boolean isCurrentRow() {
      return true;
    }

    @Override
    public String toString() {
      return "CURRENT ROW";
    }
  }

  private static final class Unbounded extends OdpsRexWindowBound {
    private final boolean preceding;

    Unbounded(boolean preceding) {
      this.preceding = preceding;
    }

    @Override
    public boolean isUnbounded() {
      return true;
    }

    @Override
    public boolean isPreceding() {
      return preceding;
    }

    @Override
    public boolean isFollowing() {
      return !preceding;
    }

    @Override
    public String toString() {
      return preceding ? "UNBOUNDED PRECEDING" : "UNBOUNDED FOLLOWING";
    }
  }

  private static final class Bounded extends OdpsRexWindowBound {
    private final boolean preceding;
    private final RexNode offset;

    Bounded(boolean preceding, RexNode offset) {
      this.preceding = preceding;
      // The offset must not be null. isCurrentRow and isUnbounded keep the inherited false, so a
      // bound of this class is told apart by having an offset.
      this.offset = Objects.requireNonNull(offset);
    }

    @Override
    public boolean isPreceding() {
      return preceding;
    }

    @Override
    public boolean isFollowing() {
      return !preceding;
    }

    @Override
    public RexNode getOffset() {
      return offset;
    }

    @Override
    public <R> RexWindowBound accept(RexVisitor<R> visitor) {
      // Only a different RexNode returned by the visitor produces a new bound with the rewritten
      // offset; any other result, including that of a visitor that does not return rex nodes,
      // keeps this bound.
      R r = offset.accept(visitor);
      if (r instanceof RexNode && r != offset) {
        return new Bounded(preceding, (RexNode) r);
      }
      return this;
    }

    @Override
    public String toString() {
      return offset + (preceding ? " PRECEDING" : " FOLLOWING");
    }

    @Override
    public boolean equals(Object o) {
      // Direction and offset expression decide equality, and hashCode uses the same two fields so
      // the two stay consistent.
      return o instanceof Bounded && preceding == ((Bounded) o).preceding
          && offset.equals(((Bounded) o).offset);
    }

    @Override
    public int hashCode() {
      return Objects.hash(preceding, offset);
    }
  }
}
