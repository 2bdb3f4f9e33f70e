package com.aliyun.odps.rest;

/**
 * Error returned by a REST call: the error code, the message and the ids of the request and of
 * the host that answered it.
 */
public class ErrorMessage {

  private String errorcode;
  private String message;
  private String requestId;
  private String hostId;

  public ErrorMessage(String errorcode, String message, String requestId, String hostId) {
    this.errorcode = errorcode;
    this.message = message;
    this.requestId = requestId;
    this.hostId = hostId;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (requestId != null) {
      sb.append("RequestId=").append(requestId).append(',');
    }
    if (errorcode != null) {
      sb.append("ErrorCode=").append(errorcode).append(',');
    }
    // The optional parts before the message end with a comma and HostId after it starts with one,
    // so no separator is left over. For example:
    // "RequestId=r1,ErrorCode=E1,ErrorMessage=m,HostId=h1".
    sb.append("ErrorMessage=").append(message);
    if (hostId != null) {
      sb.append(",HostId=").append(hostId);
    }
    return sb.toString();
  }
}
