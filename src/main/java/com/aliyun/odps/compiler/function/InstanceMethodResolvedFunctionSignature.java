/*
 * A resolved signature carrying a settable instance; DelegateFunction.invoke casts this instance
 * to Function and forwards the call.
 */
package com.aliyun.odps.compiler.function;

/**
 * Function类型的{@code ResolvedFunctionSignature}, 这些Function将嵌套调用其他Function
 *
 */
public interface InstanceMethodResolvedFunctionSignature extends ResolvedFunctionSignature {
  Object getInstance();

  void setInstance(Object instance);
}
