/*
 * Unchecked error for splitting failures that must fail without any fallback.
 */
package com.aliyun.odps.lot.cbo;

public class FailFastException extends RuntimeException {
  public FailFastException(String msg) {
    super(msg);
  }
}
