/*
 * Singleton for the BINARY type. It is a simple primitive that supports ordering and equality and
 * is not numeric.
 */
package com.aliyun.odps.compiler.type;

public class BinaryType extends AbstractPrimitiveType {
  /**
   * The private constructor leaves this constant as the only instance, so it can be compared by
   * reference.
   */
  public static final BinaryType BINARY = new BinaryType();

  private BinaryType() {
  }

  public boolean isComparable() {
    return true;
  }

  public boolean isEqualityComparable() {
    return true;
  }

  public boolean isNumeric() {
    return false;
  }

  public String getName() {
    return "BINARY";
  }

  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean isSimple() {
    return true;
  }
}
