package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

public interface FunctionParameterConstraint extends FunctionParameterTrait {
  String getName();
  
  /**
   * 用于测试参数是否满足当前的Constraint
   * @param paramInfo 对应的函数参数
   * @param expectedType 期望的类型，如果调用方不能提供有效的类型则为null
   * @param argInfo 对应的函数实参，这里可能有值信息
   * @param typeConversion 环境包含类型转换和Property, Meta信息等
   * @return 是否满足当前的Constraint
   */
  boolean test(FunctionParameterInfo paramInfo, Type expectedType,  FunctionArgumentInfo argInfo, TypeConversion typeConversion);

  // 是否是对于参数值的进行的Constraint, 需要对于编译期间的值参数的解析
  boolean isValueConstraint();
}
