/*
 * Singleton for the ANY type, which is primitive and simple but neither comparable nor numeric.
 * Overload resolution recognizes it by reference.
 */
package com.aliyun.odps.compiler.type;

/**
 * Any type.
 */
public final class AnyType extends AbstractPrimitiveType {
  /**
   * The private constructor keeps this the only instance, which the identity comparison in
   * overload resolution depends on.
   */
  public static final AnyType ANY = new AnyType();

  private AnyType() {
  }

  public boolean isComparable() {
    return false;
  }

  public boolean isEqualityComparable() {
    return false;
  }

  public boolean isNumeric() {
    return false;
  }

  public String getName() {
    return "ANY";
  }

  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean isSimple() {
    return true;
  }
}
