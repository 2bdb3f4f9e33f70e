// Stand-in for the cloud API SDK core's server-side error (com.aliyuncs.exceptions.ServerException):
// the API answered with an error code.
package com.aliyuncs.exceptions;

public class ServerException extends ClientException {

  private final int httpStatus;

  public ServerException(String errCode, String errMsg, String requestId, int httpStatus) {
    super(errCode, errMsg, requestId);
    this.httpStatus = httpStatus;
  }

  public int getHttpStatus() {
    return httpStatus;
  }
}
