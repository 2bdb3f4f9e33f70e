/*
 * Represents the INTERVAL_YEAR_MONTH amount-of-time type as one shared instance, since the
 * constructor is private, and dispatches visitors to their matching overload.
 */
package com.aliyun.odps.compiler.type;

/**
 * The INTERVAL_YEAR_MONTH type; a single shared instance.
 */
public final class IntervalYearMonthType extends TemporalAmountType {
  public static final IntervalYearMonthType INTERVAL_YEAR_MONTH = new IntervalYearMonthType();

  private IntervalYearMonthType() {
  }

  @Override
  public String getName() {
    return "INTERVAL_YEAR_MONTH";
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
