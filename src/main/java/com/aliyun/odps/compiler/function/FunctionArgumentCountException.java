/*
 * Resolve error recording the allowed argument range and the number of arguments actually given.
 */
package com.aliyun.odps.compiler.function;

public class FunctionArgumentCountException extends FunctionResolveException {

  int minArgumentCount;
  int maxArgumentCount;
  int argumentCount;

  public FunctionArgumentCountException(int minArgumentCount,
                                        int maxArgumentCount,
                                        int argumentCount) {
    // Checked only when assertions are enabled; FunctionUtil may pass Integer.MAX_VALUE as the
    // maximum to mean no upper limit.
    assert minArgumentCount <= maxArgumentCount;
    this.minArgumentCount = minArgumentCount;
    this.maxArgumentCount = maxArgumentCount;
    this.argumentCount = argumentCount;
  }

  public int getMinArgumentCount() {
    return minArgumentCount;
  }

  public void setMinArgumentCount(int minArgumentCount) {
    this.minArgumentCount = minArgumentCount;
  }

  public int getMaxArgumentCount() {
    return maxArgumentCount;
  }

  public void setMaxArgumentCount(int maxArgumentCount) {
    this.maxArgumentCount = maxArgumentCount;
  }

  public int getArgumentCount() {
    return argumentCount;
  }

  /**
   * Package-private, unlike the public setters for the bounds.
   */
  void setArgumentCount(int argumentCount) {
    this.argumentCount = argumentCount;
  }

}
