package com.aliyun.odps.metadata.common;

import com.google.gson.Gson;

/**
 * Final result of a DDL task, as the catalog server reports it in the "Result" JSON of a task
 * status.
 */
public class QueryResult {
  public int errorCode;
  public String errorMsg;
  public String result;
  public int resultFormat;

  /**
   * Fields missing from the JSON stay 0 or null. A null or empty input string gives null, not an
   * object.
   */
  public static QueryResult fromJson(String json) {
    return new Gson().fromJson(json, QueryResult.class);
  }
}
