/*
 * Base class for resolve errors tied to one argument position; the index is set at construction
 * and can be changed later.
 */
package com.aliyun.odps.compiler.function;

public abstract class FunctionResolveArgumentException extends FunctionResolveException {

  int argumentIndex;

  public FunctionResolveArgumentException(int argumentIndex) {
    this.argumentIndex = argumentIndex;
  }

  public int getArgumentIndex() {
    return argumentIndex;
  }

  public void setArgumentIndex(int argumentIndex) {
    this.argumentIndex = argumentIndex;
  }

}
