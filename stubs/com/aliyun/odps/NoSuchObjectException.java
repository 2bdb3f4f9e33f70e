// Stand-in for the compute-service SDK's "object not found" exception (outside code): the cause a
// lazy reload carries when a table, function or resource does not exist.
package com.aliyun.odps;

public class NoSuchObjectException extends OdpsException {

  public NoSuchObjectException(String msg) {
    super(msg, "NoSuchObject");
  }

  public NoSuchObjectException(String msg, Throwable cause) {
    super(msg, cause);
    setErrorCode("NoSuchObject");
  }
}
