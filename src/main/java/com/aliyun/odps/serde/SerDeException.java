package com.aliyun.odps.serde;

/**
 * Exception thrown by SerDes.
 */
public class SerDeException extends Exception {

  /**
   * Wraps the underlying cause.
   */
  public SerDeException(Throwable t) {
    super(t);
  }
}
