/*
 * DDLException subtype that marks a deadline overrun. Each constructor passes straight to the
 * matching DDLException one, so a catch of DDLException also catches this and getErrorCode behaves
 * the same way.
 */
package com.aliyun.odps.metadata.common;

public class DeadlineExceededException extends DDLException {

  private static final long serialVersionUID = 4951406773119768715L;

  /**
   * Only the three constructors that take an int set the error code; the other five leave it at 0.
   */
  public DeadlineExceededException(String message, int errorCode, Throwable cause,
                                   boolean enableSuppression, boolean writableStackTrace) {
    super(message, errorCode, cause, enableSuppression, writableStackTrace);
  }

  public DeadlineExceededException(String message, int errorCode, Throwable cause) {
    super(message, errorCode, cause);
  }

  public DeadlineExceededException(String message, int errorCode) {
    super(message, errorCode);
  }

  public DeadlineExceededException(String message, Throwable cause, boolean enableSuppression,
      boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public DeadlineExceededException() {
    super();
  }

  public DeadlineExceededException(String message) {
    super(message);
  }

  public DeadlineExceededException(Throwable cause) {
    super(cause);
  }

  public DeadlineExceededException(String message, Throwable cause) {
    super(message, cause);
  }

}
