/*
 * A function's name, its parameters and its return description; the return type is read through
 * getReturnType().getType().
 */
package com.aliyun.odps.compiler.function;

/**
 * 描述Function的签名信息
 *
 */
public interface FunctionSignature {
  String getName();

  FunctionParametersInfo getParametersInfo();

  FunctionParameterInfo getReturnType();
}
