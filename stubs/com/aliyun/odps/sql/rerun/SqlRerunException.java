// Stand-in for the compute-service SDK's unchecked "rerun this job" exception (outside code).
package com.aliyun.odps.sql.rerun;

public class SqlRerunException extends RuntimeException {

  private final SqlRerunReason reason;

  public SqlRerunException(SqlRerunReason reason) {
    super(String.valueOf(reason));
    this.reason = reason;
  }

  public SqlRerunException(SqlRerunReason reason, Throwable cause) {
    super(String.valueOf(reason), cause);
    this.reason = reason;
  }

  public SqlRerunReason getReason() {
    return reason;
  }
}
