package com.aliyun.odps.compiler.type;

/**
 * The type of an expression that failed to type check. It is comparable with everything, so one
 * error does not cause more errors in the expressions around it.
 */
public final class ErrorType extends AbstractPrimitiveType {
  public static final ErrorType Err = new ErrorType();

  private ErrorType() {
  }

  @Override
  public boolean isComparable() {
    return true;
  }

  @Override
  public boolean isEqualityComparable() {
    return true;
  }

  @Override
  public boolean isNumeric() {
    // Comparable yet not numeric: a check that asks for a numeric type still fails on ERROR.
    return false;
  }

  @Override
  public String getName() {
    return "ERROR";
  }

  @Override
  public boolean isSimple() {
    return true;
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
