/*
 * Enumerates the three DDL task states, each with a numeric code and display text, plus the string
 * keys for status, message, result and task type.
 */
package com.aliyun.odps.metadata.common;

/**
 * DDL task status for meta client use
 *
 */
public enum DDLTaskStatus {
  eRunning(0, "Running"),
  eTerminated(1, "Terminated"),
  eFailed(2, "Failed");

  private int code;
  private String status;
  
  public static final String DDL_STATUS = "Status";
  public static final String DDL_MESSAGE = "Message";
  public static final String DDL_RESULT = "Result";
  public static final String DDL_TYPE_VALUE = "TaskType";
  
  private DDLTaskStatus(int code, String status) {
    this.code = code;
    this.status = status;
  }

  public int code() {
    return code;
  }

  public String toString() {
    return status;
  }

  /**
   * Exact, case-sensitive match on the display text: "Failed" gives eFailed, while "failed" or
   * null gives null.
   */
  public static DDLTaskStatus fromString(String status) {
    for (DDLTaskStatus s : DDLTaskStatus.values()) {
      if (s.status.equals(status)) {
        return s;
      }
    }
    return null;
  }
}
