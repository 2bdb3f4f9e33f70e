// Stand-in for the cloud SDK's client-side error of the older table-store client
// (com.aliyun.openservices.ClientException): the request could not be sent or its reply not read.
// Unchecked, as the callers catch it without any method declaring it.
package com.aliyun.openservices;

public class ClientException extends RuntimeException {

  private final String errorCode;

  public ClientException(String message) {
    this(null, message, null);
  }

  public ClientException(String message, Throwable cause) {
    this(null, message, cause);
  }

  public ClientException(String errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public String getErrorCode() {
    return errorCode;
  }
}
