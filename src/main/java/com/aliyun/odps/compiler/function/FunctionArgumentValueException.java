/*
 * Resolve error for an argument whose value fails a check, with a message saying what value was
 * expected.
 */
package com.aliyun.odps.compiler.function;

public class FunctionArgumentValueException extends FunctionResolveArgumentException {

  /**
   * getArgumentIndex is overridden to return this field, which the constructor sets to the same
   * index it passes to the superclass.
   */
  int argumentIndex;
  Object actualValue;
  /**
   * Returned by getValueExpectation as the description of the value that was expected.
   */
  String message;
  boolean fatal;

  public FunctionArgumentValueException(int argumentIndex, Object actualValue, String message) {
    // Delegates with fatal set to false.
    this(argumentIndex, actualValue, message, false);
  }

  public FunctionArgumentValueException(int argumentIndex, Object actualValue,
                                        String message, boolean fatal) {
    super(argumentIndex);
    this.argumentIndex = argumentIndex;
    this.actualValue = actualValue;
    this.message = message;
    this.fatal = fatal;
  }

  @Override
  public int getArgumentIndex() {
    return argumentIndex;
  }

  public Object getActualValue() {
    return actualValue;
  }

  public String getValueExpectation() {
    return message;
  }

  // 是否是fatal错误
  public boolean isFatal() {
    return fatal;
  }
}
