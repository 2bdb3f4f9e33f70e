/*
 * Unchecked exception built from either a message or a cause, so callers need not declare it.
 */
package com.aliyun.odps.udf;

/**
 * Indicates programmer fouls.
 */
public class InvalidInvocationException extends RuntimeException {
  private static final long serialVersionUID = 2627781141690657527L;

  public InvalidInvocationException(Throwable e) {
    super(e);
  }

  public InvalidInvocationException(String e) {
    super(e);
  }
}
