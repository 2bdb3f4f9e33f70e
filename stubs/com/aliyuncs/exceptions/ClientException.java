// Stand-in for the cloud API SDK core's client-side error (com.aliyuncs.exceptions.ClientException):
// the request could not be sent or its reply could not be read.
package com.aliyuncs.exceptions;

public class ClientException extends Exception {

  public ClientException(String errCode, String errMsg) {
    this(errCode, errMsg, null, null);
  }

  public ClientException(String errCode, String errMsg, Throwable cause) {
    this(errCode, errMsg, null, cause);
  }

  public ClientException(String errCode, String errMsg, String requestId) {
    this(errCode, errMsg, requestId, null);
  }

  private ClientException(String errCode, String errMsg, String requestId, Throwable cause) {
    // Code and request id live only in the message text here, without the SDK's getters for them.
    super(errCode + " : " + errMsg + (requestId == null ? "" : " RequestId : " + requestId), cause);
  }
}
