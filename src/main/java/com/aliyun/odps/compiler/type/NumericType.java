/*
 * Numeric primitive types that all report NumericType as their category and are comparable and
 * equality-comparable; each subclass states its exactness and precision.
 */
package com.aliyun.odps.compiler.type;

public abstract class NumericType extends AbstractPrimitiveType {
  public Class getCategoryClass(){
    return NumericType.class;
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
    return true;
  }

  public abstract boolean isExact();
  public abstract int getPrecision();
}
