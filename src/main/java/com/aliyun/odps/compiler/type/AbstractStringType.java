/*
 * Groups every string-like type under one category class, so they share a category even when their
 * concrete classes differ. They support ordering and equality, are not numeric and are not simple.
 */
package com.aliyun.odps.compiler.type;

public abstract class AbstractStringType extends AbstractPrimitiveType {
  @Override
  public Class getCategoryClass() {
    return AbstractStringType.class;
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
    return false;
  }
}
