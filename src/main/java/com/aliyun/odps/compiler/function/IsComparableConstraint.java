/*
 * Type constraint, labelled "is comparable", that accepts a type when the TypeConversion given at
 * construction reports it comparable.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.AbstractTypeParameterConstraint;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

/**
 * 参数必须是可以使用>/</>=/<=
 *
 */
public class IsComparableConstraint extends AbstractTypeParameterConstraint {
  /**
   * Supplied once at construction and used for every test.
   */
  TypeConversion typeConversion;

  public IsComparableConstraint(TypeConversion typeConversion) {
    super("is comparable");
    this.typeConversion = typeConversion;
  }

  @Override
  public boolean test(Type t) {
    return typeConversion.isComparable(t);
  }
}
