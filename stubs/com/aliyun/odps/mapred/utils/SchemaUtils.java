// Stand-in for the compute-service client's schema-string helper (outside code): "a:bigint,b:string"
// to columns.
package com.aliyun.odps.mapred.utils;

import com.aliyun.odps.Column;
import com.aliyun.odps.type.TypeInfoParser;

public class SchemaUtils {

  private SchemaUtils() {
  }

  public static Column[] fromString(String schema) {
    if (schema == null || schema.trim().isEmpty()) {
      return new Column[0];
    }
    String[] parts = schema.split(",");
    Column[] columns = new Column[parts.length];
    for (int i = 0; i < parts.length; i++) {
      int colon = parts[i].indexOf(':');
      if (colon <= 0) {
        throw new IllegalArgumentException("Invalid schema: " + schema);
      }
      columns[i] = new Column(parts[i].substring(0, colon).trim(),
          TypeInfoParser.getTypeInfoFromTypeString(parts[i].substring(colon + 1).trim()));
    }
    return columns;
  }
}
