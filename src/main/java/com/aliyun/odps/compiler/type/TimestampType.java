/*
 * Represents the TIMESTAMP point-in-time type as one shared instance, since the constructor is
 * private, and dispatches visitors to their TIMESTAMP overload.
 */
package com.aliyun.odps.compiler.type;

/**
 * The TIMESTAMP type; a single shared instance.
 */
public final class TimestampType extends TemporalType {
  public static final TimestampType TIMESTAMP = new TimestampType();

  private TimestampType() {
  }

  @Override
  public String getName() {
    return "TIMESTAMP";
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
