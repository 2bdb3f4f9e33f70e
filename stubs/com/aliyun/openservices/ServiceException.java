// Stand-in for the cloud SDK's service-side error (com.aliyun.openservices.ServiceException):
// the service answered with an error code. Unchecked, like ClientException.
package com.aliyun.openservices;

public class ServiceException extends RuntimeException {

  private final String errorCode;
  private final String requestId;
  private final String hostId;

  public ServiceException(String errorCode, String message, String requestId, String hostId) {
    super(message);
    this.errorCode = errorCode;
    this.requestId = requestId;
    this.hostId = hostId;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getRequestId() {
    return requestId;
  }

  public String getHostId() {
    return hostId;
  }

  @Override
  public String toString() {
    return super.toString() + " [ErrorCode]: " + errorCode + " [RequestId]: " + requestId;
  }
}
