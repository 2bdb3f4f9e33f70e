package com.aliyun.odps.compiler.type;

/**
 * Exact decimal type DECIMAL(precision, scale). DECIMAL_LEGACY is the type of the old type system
 * (54, 18); DECIMAL_UNKNOWN_PRECISION_SCALE stands for a decimal whose precision and scale are
 * decided later, and is told apart from every other decimal by identity.
 */
public final class DecimalType extends NumericType {
  public static final int LEGACY_PRECISION = 54;
  public static final int LEGACY_SCALE = 18;

  public static final DecimalType DECIMAL_LEGACY = new DecimalType(LEGACY_PRECISION, LEGACY_SCALE, false);

  /**
   * Its 38 and 18 are what getPrecision and getScale report, but the unknown flag keeps it unequal
   * to create(38, 18).
   */
  public static final DecimalType DECIMAL_UNKNOWN_PRECISION_SCALE = new DecimalType(38, 18, true);

  private final int precision;
  private final int scale;
  private final boolean unknown;

  private DecimalType(int precision, int scale, boolean unknown) {
    this.precision = precision;
    this.scale = scale;
    this.unknown = unknown;
  }

  /**
   * Returns the shared legacy instance for (54, 18), a new instance otherwise.
   */
  public static DecimalType create(int precision, int scale) {
    // Checked only with assertions enabled; without them e.g. (10, 12) would be built.
    assert precision > 0 && scale >= 0 && scale <= precision;
    // Returning the shared instance makes create(54, 18) == DECIMAL_LEGACY, which the identity
    // test in toString relies on.
    if (precision == LEGACY_PRECISION && scale == LEGACY_SCALE) {
      return DECIMAL_LEGACY;
    }
    return new DecimalType(precision, scale, false);
  }

  @Override
  public String getName() {
    return "DECIMAL";
  }

  public int getScale() {
    return scale;
  }

  @Override
  public int getPrecision() {
    return precision;
  }

  @Override
  public boolean isExact() {
    return true;
  }

  @Override
  public boolean isSimple() {
    return false;
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DecimalType that = (DecimalType) o;
    return precision == that.precision && scale == that.scale && unknown == that.unknown;
  }

  @Override
  public int hashCode() {
    // Every field of equals feeds in, so equal types hash alike: DECIMAL(10,2) gives (31*10+2)*2+0
    // = 624.
    return (31 * precision + scale) * 2 + (unknown ? 1 : 0);
  }

  /**
   * The legacy and the unknown decimal print as plain DECIMAL, any other as DECIMAL(p,s).
   */
  @Override
  public String toString() {
    // The constructor is private and create returns the shared instance for (54, 18), so every
    // legacy decimal passes this identity test.
    if (this == DECIMAL_LEGACY || unknown) {
      return getName();
    }
    return getName() + '(' + precision + ',' + scale + ')';
  }
}
