package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.util.List;

/**
 * A resolved signature whose call goes to an object set later, e.g. the function value a
 * variable holds when the call is made.
 */
public class SimpleInstanceMethodResolvedFunctionSignature extends SimpleResolvedFunctionSignature
    implements InstanceMethodResolvedFunctionSignature {
  /**
   * Not final and not set by the constructor: it is null until setInstance is called, and can be
   * set again later.
   */
  private Object instance;

  public SimpleInstanceMethodResolvedFunctionSignature(Function target, List<Type> argumentTypes, Type returnType) {
    super(target, argumentTypes, returnType);
  }

  @Override
  public Object getInstance() {
    return instance;
  }

  @Override
  public void setInstance(Object instance) {
    this.instance = instance;
  }
}
