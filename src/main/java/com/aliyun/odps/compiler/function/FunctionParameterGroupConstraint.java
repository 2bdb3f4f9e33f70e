package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.List;

public interface FunctionParameterGroupConstraint extends FunctionParameterConstraint {
  /**
   * 用于测试参数组是否满足当前的Constraint
   * @param paramInfo 对应的函数参数
   * @param argInfo 对应的函数实参，这里可能有值信息
   * @param typeConversion 类型转换环境
   * @return 是否满足当前的Constraint
   */
  boolean testAll(List<FunctionParameterInfo> paramInfo, List<? extends FunctionArgumentInfo> argInfo, TypeConversion typeConversion);

  /**
   * 确认不满足条件的index
   * @return 不满足条件的index组
   */
  List<Integer> getErrorIndex();
}
