// Stand-in for the compute-service client's tunnel error (outside code).
package com.aliyun.odps.tunnel;

import com.aliyun.odps.OdpsException;

public class TunnelException extends OdpsException {

  public TunnelException(String msg) {
    super(msg);
  }

  public TunnelException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
