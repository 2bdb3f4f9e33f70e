/*
 * Type constraint, labelled "is numeric type", that accepts types the TypeConversion reports as
 * numeric. It can also reject string types.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.AbstractTypeParameterConstraint;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

/**
 * 参数必须是数字类型
 *
 */
public class IsNumberConstraint extends AbstractTypeParameterConstraint {

  TypeConversion typeConversion;
  boolean allowString;
  public IsNumberConstraint(TypeConversion typeConversion) {
    this(typeConversion, true);
  }

  public IsNumberConstraint(TypeConversion typeConversion, boolean allowString) {
    super("is numeric type");
    this.typeConversion = typeConversion;
    this.allowString = allowString;
  }

  @Override
  public boolean test(Type t) {
    // With allowString false, a type that the TypeConversion counts as numeric but that is an
    // AbstractStringType fails; with true, it passes.
    return typeConversion.isNumeric(t) && (allowString || !(t instanceof AbstractStringType));
  }
}
