package com.aliyun.odps.udf;

/**
 * Error raised by user-defined function code (setup, evaluation, close).
 */
public class UDFException extends Exception {

  /**
   * Fixed serial version, so serialized instances stay readable as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The three constructors mirror those of Exception: message only, cause only, or both.
   */
  public UDFException(String message) {
    super(message);
  }

  public UDFException(Throwable cause) {
    super(cause);
  }

  public UDFException(String message, Throwable cause) {
    super(message, cause);
  }
}
