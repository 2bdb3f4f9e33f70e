// Stand-in for the compute-service SDK's checked base exception (outside code, written from the tree's callers).
package com.aliyun.odps;

public class OdpsException extends Exception {

  private String errorCode;

  public OdpsException() {
    super();
  }

  public OdpsException(String msg) {
    super(msg);
  }

  public OdpsException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public OdpsException(Throwable cause) {
    super(cause);
  }

  public OdpsException(String msg, String errorCode) {
    super(msg);
    this.errorCode = errorCode;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }
}
