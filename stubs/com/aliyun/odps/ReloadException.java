// Stand-in for the compute-service SDK's unchecked exception thrown when a lazily loaded object
// cannot be loaded (outside code); the cause tells why (e.g. NoSuchObjectException).
package com.aliyun.odps;

public class ReloadException extends RuntimeException {

  public ReloadException(String msg) {
    super(msg);
  }

  public ReloadException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public ReloadException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
