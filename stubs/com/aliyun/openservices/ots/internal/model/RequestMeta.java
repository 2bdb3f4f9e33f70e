// Stand-in for the older table-store client's request metadata
// (com.aliyun.openservices.ots.internal.model.RequestMeta): the request id and host id that the
// service returns in the x-ots-requestid / x-ots-hostid headers of a response.
package com.aliyun.openservices.ots.internal.model;

public class RequestMeta {

  private final String requestID;
  private final String hostID;

  public RequestMeta(String requestID, String hostID) {
    this.requestID = requestID;
    this.hostID = hostID;
  }

  public String getRequestID() {
    return requestID;
  }

  public String getHostID() {
    return hostID;
  }
}
