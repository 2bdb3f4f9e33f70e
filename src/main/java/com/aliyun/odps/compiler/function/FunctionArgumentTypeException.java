/*
 * Resolve error for an argument whose type cannot be assigned to the parameter type at its index.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

public class FunctionArgumentTypeException extends FunctionResolveArgumentException {

  private Type expectedType;
  private Type actualType;

  public FunctionArgumentTypeException(
      int argumentIndex, Type expectedType, Type actualType) {
    super(argumentIndex);
    this.expectedType = expectedType;
    this.actualType = actualType;
  }

  /**
   * Returns the expected type as text, while getActualType returns the Type itself.
   */
  public String getExpectedType() {
    return expectedType.toString();
  }

  public Type getActualType() {
    return actualType;
  }
}
