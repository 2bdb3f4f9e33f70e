package com.aliyun.odps.compiler.exception;

/**
 * Thrown when a plan does not fit the data or metadata it was made for, so planning has to be
 * redone.
 */
public class PlanMismatchException extends RuntimeException {

  public PlanMismatchException(String message) {
    // The cause is kept so the failure that showed the mismatch stays in the stack trace.
    super(message);
  }

  public PlanMismatchException(String message, Throwable cause) {
    super(message, cause);
  }
}
