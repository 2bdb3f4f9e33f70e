// Stand-in for the table-store client's relocated copy of the HTTP client's connect-timeout error
// (org.apache.http.conn.ConnectTimeoutException under com.aliyun.ots.thirdparty). It hands on to the
// served httpclient class; AsyncServiceClient raises it when a connection cannot be set up in time.
package com.aliyun.ots.thirdparty.org.apache.http.conn;

public class ConnectTimeoutException extends org.apache.http.conn.ConnectTimeoutException {

  public ConnectTimeoutException(String message) {
    super(message);
  }
}
