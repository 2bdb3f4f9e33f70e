/*
 * Checked exception that carries an ErrorMessage and uses its text as the exception message.
 */
package com.aliyun.odps.rest;

public class RestException extends Exception {

  private ErrorMessage message;
  public RestException(ErrorMessage e) {
    super(e.toString());
    message = e;
  }

  public ErrorMessage getErrorMessage() {
    return message;
  }
}
