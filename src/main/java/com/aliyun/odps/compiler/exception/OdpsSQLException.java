/*
 * Builds runtime exceptions whose message starts with an SQLState's code and text; the
 * constructors are private, so the static create methods are the only way to make one.
 */
package com.aliyun.odps.compiler.exception;

/**
 * Generates odps sql exception messages.
 */
public class OdpsSQLException extends RuntimeException{
  private OdpsSQLException(String message) {
    super(message);
  }

  private OdpsSQLException(String message, Throwable cause) {
    super(message, cause);
  }

  public static OdpsSQLException create(SQLState sqlState, String detailMsg) {
    String finalMsg = sqlState.getState() + ":" + sqlState.getMessage() + " " + detailMsg;
    return new OdpsSQLException(finalMsg);
  }

  /**
   * The state text is used as a format string filled from parameters. A call with a single String
   * argument binds to the overload above, because Java prefers a non-varargs match.
   */
  public static OdpsSQLException create(SQLState sqlState, String... parameters) {
    String finalMsg = String.format(sqlState.getState() + ":" + sqlState.getMessage(), (Object[]) parameters);
    return new OdpsSQLException(finalMsg);
  }
}
