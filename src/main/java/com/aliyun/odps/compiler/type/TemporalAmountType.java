package com.aliyun.odps.compiler.type;

/**
 * Base of the interval types, amounts of time that can be added to a temporal value.
 */
public abstract class TemporalAmountType extends AbstractPrimitiveType {
  @Override
  public Class getCategoryClass() {
    // Both interval types report this one class, so they share a category with each other but not
    // with the point-in-time types.
    return TemporalAmountType.class;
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
