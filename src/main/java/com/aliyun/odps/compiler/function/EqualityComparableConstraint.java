/*
 * Type constraint, labelled "equality comparable", that accepts a type argument exactly when that
 * Type reports itself equality comparable.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.AbstractTypeParameterConstraint;
import com.aliyun.odps.compiler.type.Type;

/**
 * 参数必须可以使用=判相等
 *
 */
public class EqualityComparableConstraint extends AbstractTypeParameterConstraint {

  public EqualityComparableConstraint() {
    super("equality comparable");
  }

  @Override
  public boolean test(Type typeArg) {
    return typeArg.isEqualityComparable();
  }
}
