/*
 * One sort key: a column name paired with an ascending or descending direction.
 */
package com.aliyun.odps.compiler.meta;

public interface Order {
  String getColumnName();

  OrderType getOrderType();

  enum OrderType {
    ASC, DESC
  }
}
