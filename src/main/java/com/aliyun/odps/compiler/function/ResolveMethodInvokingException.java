/*
 * Resolution failure that records the implementation class involved and the underlying throwable,
 * both readable through getters.
 */
package com.aliyun.odps.compiler.function;

public class ResolveMethodInvokingException extends FunctionResolveException {
  Class tClass;
  Throwable inner;

  public ResolveMethodInvokingException(Class tClass, Throwable innerException) {
    this.tClass = tClass;
    this.inner = innerException;
  }

  public Class getImplementationClass() {
    return tClass;
  }

  public Throwable getInnerException() {
    return inner;
  }
}
