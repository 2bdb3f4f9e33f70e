/*
 * Reports metadata-client failures as a checked exception that can carry an integer code. The
 * constructors match those of Exception; the three that take errorCode also store it, so
 * getErrorCode can return it.
 */
package com.aliyun.odps.metadata.common;

/**
 * Base of the metadata client's checked exceptions; errorCode carries the server's code when there
 * is one (0 otherwise).
 */
public class MetadataException extends Exception {
  private static final long serialVersionUID = 4021781766012388409L;

  /**
   * Left at Java's default of 0 by every constructor without a code argument, so a code of 0
   * passed in on purpose reads back the same as no code at all.
   */
  private int errorCode;

  public MetadataException() {
    super();
  }

  public MetadataException(String message) {
    super(message);
  }

  public MetadataException(Throwable cause) {
    super(cause);
  }

  public MetadataException(String message, Throwable cause) {
    super(message, cause);
  }

  public MetadataException(String message, Throwable cause, boolean enableSuppression,
                           boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  public MetadataException(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  public MetadataException(String message, int errorCode, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public MetadataException(String message, int errorCode, Throwable cause,
                           boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
