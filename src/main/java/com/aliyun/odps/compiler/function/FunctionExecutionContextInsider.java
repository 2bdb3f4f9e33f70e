/*
 * Single hook through which each Function and FunctionResolver receives its
 * FunctionExecutionContext.
 */
package com.aliyun.odps.compiler.function;

public interface FunctionExecutionContextInsider {
  // 初始化FunctionExecutionContext
  void initialize(FunctionExecutionContext context);
}
