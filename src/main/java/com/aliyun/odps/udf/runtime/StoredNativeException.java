/*
 * A NativeExecutionError subtype with a fixed serialVersionUID, built from a message or a cause.
 */
package com.aliyun.odps.udf.runtime;

public class StoredNativeException extends NativeExecutionError {

  private static final long serialVersionUID = 1L;

  public StoredNativeException(String e) {
    super(e);
  }

  public StoredNativeException(Throwable e) {
    super(e);
  }

}
