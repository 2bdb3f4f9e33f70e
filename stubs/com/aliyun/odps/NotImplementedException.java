// Stand-in for the compute-service SDK's unchecked "not implemented" exception (outside code).
package com.aliyun.odps;

public class NotImplementedException extends RuntimeException {

  public NotImplementedException() {
    super("Not implemented");
  }

  public NotImplementedException(String msg) {
    super(msg);
  }
}
