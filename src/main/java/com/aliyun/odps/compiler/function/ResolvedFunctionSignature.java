/*
 * Result of resolving a call: the target function, the expected argument types and a settable
 * return type.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.util.List;

public interface ResolvedFunctionSignature {
  <T extends Function> T getTarget();

  List<Type> getExpectedArgumentTypes();

  <T extends Type> T getReturnType();

  void setReturnType(Type returnType);
}
