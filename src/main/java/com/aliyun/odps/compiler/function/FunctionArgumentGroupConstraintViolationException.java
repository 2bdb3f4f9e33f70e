/*
 * Resolve error for a FunctionParameterGroupConstraint that failed across several arguments.
 */
package com.aliyun.odps.compiler.function;

import java.util.List;

public class FunctionArgumentGroupConstraintViolationException extends FunctionResolveArgumentException {
  private FunctionParameterGroupConstraint constraint;

  public FunctionArgumentGroupConstraintViolationException(FunctionParameterGroupConstraint constraint) {
    // Uses the first failing index, or 0 when the list is empty; error indexes [3, 5] give 3.
    super(constraint.getErrorIndex().size() == 0 ? 0 : constraint.getErrorIndex().get(0));
    this.constraint = constraint;
  }

  public FunctionParameterGroupConstraint getConstraint() {
    return constraint;
  }

  /**
   * Reads the constraint's list on each call instead of keeping its own.
   */
  public List<Integer> getArgumentIndexes() {
    return constraint.getErrorIndex();
  }
}
