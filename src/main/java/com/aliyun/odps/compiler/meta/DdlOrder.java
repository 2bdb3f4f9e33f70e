/*
 * Immutable sort order for one column, made of a column name and an order type.
 */
package com.aliyun.odps.compiler.meta;

public final class DdlOrder implements Order {
  final String columnName;
  final OrderType orderType;

  public DdlOrder(String columnName, OrderType orderType) {
    // The assertions run only with -ea, so without it null arguments are accepted.
    assert (columnName != null);
    assert (orderType != null);
    this.columnName = columnName;
    this.orderType = orderType;
  }

  @Override
  public String getColumnName() {
    return this.columnName;
  }

  @Override
  public OrderType getOrderType() {
    return this.orderType;
  }

}
