/*
 * Represents the DATETIME point-in-time type as one shared instance, since the constructor is
 * private, and dispatches visitors to their DATETIME overload.
 */
package com.aliyun.odps.compiler.type;

/**
 * The DATETIME type; a single shared instance.
 */
public final class DateTimeType extends TemporalType {
  public static final DateTimeType DATETIME = new DateTimeType();

  private DateTimeType() {
  }

  @Override
  public String getName() {
    return "DATETIME";
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
