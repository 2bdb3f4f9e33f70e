package com.aliyun.odps.lot.cbo;

/**
 * A planning failure after which the optimizer may plan again, from the same stage or an earlier
 * one.
 */
public class RetryableException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so planner code can throw it without a throws clause on every method between it and
   * the retry.
   */
  public RetryableException() {
    super();
  }

  public RetryableException(String msg) {
    super(msg);
  }

  public RetryableException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
