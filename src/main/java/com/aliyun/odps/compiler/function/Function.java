/*
 * Contract for a callable function. resolve matches arguments to the signature and adds mismatches
 * to matchErrors rather than throwing, and invoke then runs with that resolved signature.
 */
package com.aliyun.odps.compiler.function;

import java.util.Collection;

/**
 * The context arrives through the inherited initialize, which DelegateFunction needs before it can
 * resolve.
 */
public interface Function extends FunctionExecutionContextInsider {
  /**
   * 返回函数名
   */
  String getName();

  /**
   * 返回函数签名，不应该返回为null
   */
  FunctionSignature getSignature();

  /**
   * 解析函数对于特定类型的参数序列，返回{@code ResolvedFunctionSignature}。
   * 异常错误添加到matchErrors中。
   */
  ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                    Collection<FunctionResolveException> matchErrors);

  /**
   * 执行函数
   */
  Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args);

  /**
   * 是否是内置函数
   */
  boolean isBuiltIn();

  /**
   * 返回函数的类别
   */
  FunctionCategory getCategory();

  /**
   * 函数是否是确定性的
   */
  boolean isDeterministic();
}
