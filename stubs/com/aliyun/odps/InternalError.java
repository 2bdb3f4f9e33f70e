// Stand-in for the compute-service SDK's unchecked internal error (outside code).
package com.aliyun.odps;

public class InternalError extends RuntimeException {

  public InternalError(String msg) {
    super(msg);
  }

  public InternalError(Throwable cause) {
    super(cause);
  }

  public InternalError(String msg, Throwable cause) {
    super(msg, cause);
  }
}
