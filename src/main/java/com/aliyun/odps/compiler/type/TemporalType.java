package com.aliyun.odps.compiler.type;

/**
 * Base of the point-in-time types DATE, DATETIME and TIMESTAMP, which share one category.
 */
public abstract class TemporalType extends AbstractPrimitiveType {
  @Override
  public Class getCategoryClass() {
    // Returning the base class, not getClass(), is what puts all three in one category; a subclass
    // overriding this would leave it.
    return TemporalType.class;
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
    return false;
  }

  @Override
  public boolean isSimple() {
    return true;
  }
}
