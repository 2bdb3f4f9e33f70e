/*
 * Fixed client tuning defaults, each with a remark and a value; the remarks state that the
 * intervals are in milliseconds. All six constants use the int constructor. Values are kept as
 * text and parsed again on every accessor call.
 */
package com.aliyun.odps.metadata.common;

public enum GlobalFLAG {
  odps_metadata_client_max_retry("max retry times", 10),
  odps_metadata_client_GetStatusInterval("get status rpc call interval in milliseconds", 2000),
  odps_metadata_client_GetTaskStatusRetryInterval("client get task status retry interval in milliseconds", 2000),
  odps_metadata_client_ExecuteQueryRetryInterval("client execute query retry interval in milliseconds", 2000),
  odps_metadata_client_DoDDLTaskRetryInterval("client do ddl task retry interval in milliseconds", 2000),
  odps_metadata_client_MaxConnectionRetryTimes("connection failure retry times" , 10);
  

  private String remark;
  /**
   * Storing text lets one field hold int, long, boolean or string values.
   */
  private String value;

  private GlobalFLAG(String remark, int value) {
    this.remark = remark;
    this.value = Integer.toString(value);
  }

  private GlobalFLAG(String remark, long value) {
    this.remark = remark;
    this.value = Long.toString(value);
  }

  private GlobalFLAG(String remark, boolean value) {
    this.remark = remark;
    this.value = Boolean.toString(value);
  }

  private GlobalFLAG(String remark, String value) {
    this.remark = remark;
    this.value = value;
  }

  /**
   * Works for all current flags; odps_metadata_client_max_retry gives 10.
   */
  public int intValue() {
    return Integer.parseInt(value);
  }

  public long longValue() {
    return Long.parseLong(value);
  }

  /**
   * Any text other than "true" (case-insensitive) gives false, so calling this on "2000" returns
   * false.
   */
  public boolean booleanValue() {
    return Boolean.parseBoolean(value);
  }

  public String stringValue() {
    return value;
  }

  public String remark() {
    return remark;
  }
}
