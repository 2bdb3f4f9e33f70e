/*
 * Mutable sort-column holder exposed through Order, filled by setters, with copy returning a
 * separate instance carrying the same name and type.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Order;

/**
 * A sort column: its name and direction.
 */
public class OrderModel implements Order, Model<OrderModel> {
    private String name;
    private OrderType type;

    @Override
    public String getColumnName() {
        return name;
    }

    @Override
    public OrderType getOrderType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(OrderType type) {
        this.type = type;
    }

    /**
     * Fields are assigned directly, not through the setters; both values are shared by reference.
     */
    @Override
    public OrderModel copy() {
        OrderModel o = new OrderModel();
        o.name = name;
        o.type = type;
        return o;
    }
}
