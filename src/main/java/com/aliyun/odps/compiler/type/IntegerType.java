/*
 * Defines the four exact integer types as shared constants: TINYINT (8 bits, precision 3),
 * SMALLINT (16, 5), INT (32, 10) and BIGINT (64, 19). The private constructor makes these four the
 * only instances. Each is simple and exact and exposes its bit count.
 */
package com.aliyun.odps.compiler.type;

public final class IntegerType extends NumericType {
  /**
   * tinyint type
   */
  public static final IntegerType TINYINT = new IntegerType(8, 3, "TINYINT");

  /**
   * smallint type
   */
  public static final IntegerType SMALLINT = new IntegerType(16, 5, "SMALLINT");

  /**
   * int type
   */
  public static final IntegerType INT = new IntegerType(32, 10, "INT");

  /**
   * bigint type
   */
  public static final IntegerType BIGINT = new IntegerType(64, 19, "BIGINT");

  private final int bitCount;
  private final int precision;
  private final String name;

  private IntegerType(int bitCount, int precision, String name) {
    this.bitCount = bitCount;
    this.precision = precision;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Get the bit count of this integer type.
   * @return the bit count
   */
  public int getBitCount() {
    return bitCount;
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
   * Integer types report true here, while FloatingPointType reports false.
   */
  @Override
  public boolean isExact() {
    return true;
  }

  @Override
  public int getPrecision() {
    return precision;
  }
}
