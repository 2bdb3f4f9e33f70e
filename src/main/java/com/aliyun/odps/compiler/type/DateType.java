/*
 * Represents the DATE point-in-time type as one shared instance, since the constructor is private,
 * and dispatches visitors to their DATE overload.
 */
package com.aliyun.odps.compiler.type;

/**
 * The DATE type; a single shared instance.
 */
public final class DateType extends TemporalType {
  public static final DateType DATE = new DateType();

  private DateType() {
  }

  @Override
  public String getName() {
    return "DATE";
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
