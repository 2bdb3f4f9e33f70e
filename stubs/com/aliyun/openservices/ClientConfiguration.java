// Stand-in for the cloud SDK's client settings (com.aliyun.openservices.ClientConfiguration):
// timeouts of the HTTP client and the size of the table-store client's retry pool.
package com.aliyun.openservices;

public class ClientConfiguration {

  private int connectionTimeoutInMillisecond = 15 * 1000;
  private int socketTimeoutInMillisecond = 15 * 1000;
  private int retryThreadCount = 1;

  public int getConnectionTimeoutInMillisecond() {
    return connectionTimeoutInMillisecond;
  }

  public void setConnectionTimeoutInMillisecond(int connectionTimeoutInMillisecond) {
    this.connectionTimeoutInMillisecond = connectionTimeoutInMillisecond;
  }

  public int getSocketTimeoutInMillisecond() {
    return socketTimeoutInMillisecond;
  }

  public void setSocketTimeoutInMillisecond(int socketTimeoutInMillisecond) {
    this.socketTimeoutInMillisecond = socketTimeoutInMillisecond;
  }

  public int getRetryThreadCount() {
    return retryThreadCount;
  }

  public void setRetryThreadCount(int retryThreadCount) {
    this.retryThreadCount = retryThreadCount;
  }
}
