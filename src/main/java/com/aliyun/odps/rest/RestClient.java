package com.aliyun.odps.rest;

/**
 * Connection settings of the compute-service client: connect and read timeouts (seconds) and the
 * number of retries of a failed request.
 */
public class RestClient {

  /**
   * Defaults until a setter is called: 10 s to connect, 120 s per read and 3 retries. The setters
   * store the values as given.
   */
  private int connectTimeout = 10;
  private int readTimeout = 120;
  private int retryTimes = 3;

  public int getConnectTimeout() {
    return connectTimeout;
  }

  public void setConnectTimeout(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public int getReadTimeout() {
    return readTimeout;
  }

  public void setReadTimeout(int readTimeout) {
    this.readTimeout = readTimeout;
  }

  public int getRetryTimes() {
    return retryTimes;
  }

  public void setRetryTimes(int retryTimes) {
    this.retryTimes = retryTimes;
  }
}
