/*
 * Represents the INTERVAL_DAY_TIME amount-of-time type as one shared instance, since the
 * constructor is private, and dispatches visitors to their matching overload.
 */
package com.aliyun.odps.compiler.type;

/**
 * The INTERVAL_DAY_TIME type; a single shared instance.
 */
public final class IntervalDayTimeType extends TemporalAmountType {
  public static final IntervalDayTimeType INTERVAL_DAY_TIME = new IntervalDayTimeType();

  private IntervalDayTimeType() {
  }

  @Override
  public String getName() {
    return "INTERVAL_DAY_TIME";
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
