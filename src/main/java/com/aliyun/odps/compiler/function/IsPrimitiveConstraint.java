/*
 * Constraint that a type be primitive; it works both as a type-parameter constraint and as a
 * per-argument constraint.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.AbstractTypeParameterConstraint;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

/**
 * 类型必须是原始类型
 *
 */
public class IsPrimitiveConstraint extends AbstractTypeParameterConstraint implements FunctionParameterConstraint {

  public IsPrimitiveConstraint() {
    super("is primitive type");
  }

  @Override
  public boolean test(Type typeArg) {
    return typeArg.isPrimitive();
  }

  @Override
  public boolean test(FunctionParameterInfo paramInfo, Type expectedType,
                      FunctionArgumentInfo argInfo, TypeConversion typeConversion) {
    // Per-argument form, which checks only the argument's type and ignores the other inputs.
    return test(argInfo.getType());
  }

  @Override
  public boolean isValueConstraint() {
    // A check on types, not on values.
    return false;
  }
}
