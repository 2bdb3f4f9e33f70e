/*
 * A native execution error tagged with the Retryable marker, so handlers that check for that
 * interface can tell it apart.
 */
package com.aliyun.odps.udf.runtime;

public class RetryableNativeExecutionError extends NativeExecutionError implements Retryable {
  public RetryableNativeExecutionError(Throwable e) {
    super(e);
  }
  public RetryableNativeExecutionError(String msg) {
    super(msg);
  }
}
