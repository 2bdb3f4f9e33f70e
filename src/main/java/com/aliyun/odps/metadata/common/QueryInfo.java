package com.aliyun.odps.metadata.common;

import com.google.gson.Gson;

/**
 * Describes a query sent to the catalog server; travels as JSON in QueryRequest.queryInfo.
 */
public class QueryInfo {

  public enum QueryType {
    DDL, DML
  }

  /**
   * Public so Gson writes it. It is serialized by enum name, for example {"type":"DDL"}.
   */
  public QueryType type = QueryType.DDL;

  public String toJson() {
    return new Gson().toJson(this);
  }
}
