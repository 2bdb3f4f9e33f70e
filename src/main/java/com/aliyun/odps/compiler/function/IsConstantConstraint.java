/*
 * Value constraint that passes only when the argument has a value that is neither null nor
 * NacValue.NAC.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.value.NacValue;

/**
 * 参数必须是编译器探测到的常量（有值，非null，并且非NAC）
 *
 */
public class IsConstantConstraint implements FunctionParameterConstraint {

  String expect;
  public IsConstantConstraint(String expect) {
    this.expect = expect;
  }

  @Override
  public String getName() {
    // A non-empty expect is added to the message; for example, expect "INT" gives "must be a
    // constant of INT".
    if (expect != null && !expect.equals("")) {
      return "must be a constant of " + expect;
    }
    return "must be a constant";
  }

  @Override
  public boolean test(FunctionParameterInfo paramInfo, Type expectedType,
                      FunctionArgumentInfo argInfo, TypeConversion typeConversion) {
    // All three checks must hold, so an argument with no value fails whatever its type.
    return argInfo.hasValue() && argInfo.getValue() != null && argInfo.getValue() != NacValue.NAC;
  }

  @Override
  public boolean isValueConstraint() {
    // Marks this as a check on argument values rather than on types.
    return true;
  }
}
