/*
 * Defines the two inexact numeric types, FLOAT (32 bits, precision 7) and DOUBLE (64 bits,
 * precision 15), as shared constants. The constructor is private, so these two objects are the
 * only instances, and each reports itself as simple and not exact.
 */
package com.aliyun.odps.compiler.type;

public final class FloatingPointType extends NumericType {
  /**
   * float type
   */
  public static final FloatingPointType FLOAT = new FloatingPointType(32, 7, "FLOAT");

  /**
   * double type
   */
  public static final FloatingPointType DOUBLE = new FloatingPointType(64, 15, "DOUBLE");

  private final int bitCount;
  private final int precision;
  private final String name;

  private FloatingPointType(int bitCount, int precision, String name) {
    this.bitCount = bitCount;
    this.precision = precision;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean isSimple() {
    return true;
  }

  /**
   * Get the bit count of this floating point type.
   * @return the bit count
   */
  public int getBitCount() {
    return bitCount;
  }

  /**
   * Unlike IntegerType, these types report false here, which separates them from exact integer
   * types.
   */
  @Override
  public boolean isExact() {
    return false;
  }

  @Override
  public int getPrecision() {
    return precision;
  }
}
