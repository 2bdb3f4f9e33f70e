/*
 * Resolve error for one argument that failed a FunctionParameterConstraint, keeping the parameter,
 * the argument and the constraint for reporting.
 */
package com.aliyun.odps.compiler.function;

public class FunctionArgumentConstraintViolationException extends FunctionResolveArgumentException {
  FunctionParameterInfo paramInfo;
  FunctionArgumentInfo argInfo;
  FunctionParameterConstraint constraint;
  /**
   * Set by the caller; the four-argument constructor always passes false.
   */
  boolean fatal;

  public FunctionArgumentConstraintViolationException(
      FunctionParameterInfo paramInfo,
      FunctionArgumentInfo argInfo,
      int argumentIndex,
      FunctionParameterConstraint constraint) {
    // Delegates with fatal set to false, so violations are non-fatal unless stated.
    this(paramInfo, argInfo, argumentIndex, constraint, false);
  }

  public FunctionArgumentConstraintViolationException(
      FunctionParameterInfo paramInfo,
      FunctionArgumentInfo argInfo,
      int argumentIndex,
      FunctionParameterConstraint constraint,
      boolean fatal) {
    // The argument index is held by the superclass and read back through getArgumentIndex.
    super(argumentIndex);
    this.paramInfo = paramInfo;
    this.argInfo = argInfo;
    this.constraint = constraint;
    this.fatal = fatal;
  }

  public FunctionParameterConstraint getConstraint() {
    return constraint;
  }

  public FunctionParameterInfo getParameterInfo() {
    return paramInfo;
  }

  public FunctionArgumentInfo getArgumentInfo() {
    return argInfo;
  }

  // 是否是fatal错误
  public boolean isFatal() {
    return fatal;
  }
}
