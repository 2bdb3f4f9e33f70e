/*
 * Numeric status codes for the metadata client, grouped by range: 0–7 general and RPC, 50–57 plan
 * execution, 100–112 DDL task execution, and 150–152 further DDL failures. Each constant pairs a
 * unique code with a human-readable description.
 */
package com.aliyun.odps.metadata.common;

public enum ErrorCode {
  CODE_SUCCESS(0, "Success"),
  CODE_UNKNOWN_ERROR(1, "Unknown error"),
  CODE_INVALID_ADDRESS(2, "invalid thrift server address"),
  CODE_SERVER_INTERNAL_ERROR(3, "server internal error"),
  CODE_THRIFT_RPC_EXCEPTION(4, "rpc call failed"),
  CODE_INVALID_PARAMETER(5, "invalid parameter"),
  CODE_INVALID_PLAN(6, "invalid plan"),
  CODE_REDIERECT(7, "suggest to query old privileges"),
  /* plan execution errorCode*/
  CODE_NO_PERMISSION(50, "permission deny"),
  CODE_OBJECT_NOT_EXIST(51, "object doesn't exist"),
  CODE_OBJECT_ALREADY_EXIST(52, "object already exist"),
  CODE_PRINCIPAL_NOT_EXIST(53, "principal not exist"),
  CODE_PRINCIPAL_ALREADY_EXIST(54, "principal already exist"),
  CODE_PRINCIPAL_NOT_JOIN_IN(55, "principal not exist in project"),
  CODE_PRINCIPAL_ALREADY_JOIN_IN(56, "principal already in project"),
  CODE_PROJECT_NOT_EXIST(57, "project not exist"),

  /* ddl task execution errorCode*/
  CODE_EXECUTE_DDLTASK_SUCCESS(100, "execute ddl task success"),
  CODE_SUBMIT_DDLTASK_SUCCESS(101, "submit ddl task success"),
  CODE_SUBMIT_DDLTASK_FAILED(102, "Failed to add ddl task to thread pool for it had been full"),
  CODE_EXECUTE_DDLTASK_FAILED(103, "execute ddl task failed"),
  CODE_EXECUTE_DDLTASK_CRITICAL(104, "execute ddl task critical"),
  CODE_INIT_DDLTASK_FAILED(105, "init ddl task failed"),
  CODE_GET_DDLTASK_STATUS_SUCCESS(106,"get ddl task status success"),
  CODE_GET_DDLTASK_STATUS_FAILED(107,"get ddl task status failed"),
  CODE_PARSE_MERGE_TASK_FAILED(108,"parse merge ddl task failed"),
  CODE_DDLTASK_UNKNOWN_ERROR(109,"unknown ddl task error"),
  CODE_SUBMIT_DDLTASK_NEED_RETRY(110,"client need retry"),
  CODE_DDLTASK_RUNNING(111, "ddl task is running"),
  CODE_DDLTASK_NOT_FOUND(112, "ddl task not found"),

  CODE_DDL_INIT_HIVE_CLIENT_FAILED(150, "init hive client failed"),
  CODE_DDL_INVALID_META_OPERATION(151, "Invalid meta operation"),
  CODE_DDL_TASK_RUN_FAILED(152,"Failed to run ddltask"),
  ;

  /**
   * errorName holds the description, not the constant's identifier.
   */
  private String errorName;
  private int errorCode;

  private ErrorCode(int code, String name) {
    this.errorName = name;
    this.errorCode = code;
  }

  /**
   * Returns the description, so logging CODE_NO_PERMISSION prints "permission deny"; use name() to
   * get the identifier.
   */
  @Override
  public String toString() {
    return errorName;
  }

  public int code() {
    return errorCode;
  }

  /**
   * Overloads Enum.valueOf(String) with a lookup by number. It scans all constants in order and
   * returns the one whose code matches, so 52 gives CODE_OBJECT_ALREADY_EXIST. Codes are unique,
   * so at most one matches. An unlisted code such as 8 or 200 returns null, so callers must check
   * for null.
   */
  public static ErrorCode valueOf(int code) {
    for (ErrorCode e : ErrorCode.values()) {
      if (e.code() == code) {
        return e;
      }
    }
    return null;
  }
}
