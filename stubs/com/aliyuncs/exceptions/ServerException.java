// Stand-in for the cloud API SDK core's server-side error (com.aliyuncs.exceptions.ServerException):
// the API answered with an error code.
package com.aliyuncs.exceptions;

public class ServerException extends ClientException {

  public ServerException(String errCode, String errMsg, String requestId) {
    super(errCode, errMsg, requestId);
  }
}
