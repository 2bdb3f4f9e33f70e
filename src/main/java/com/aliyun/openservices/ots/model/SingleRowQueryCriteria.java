/*
 * Read criteria for a single row. The class only forwards the table name to RowQueryCriteria and
 * adds no fields or checks of its own.
 */
package com.aliyun.openservices.ots.model;

/**
 * 读一行的条件：完整的主键
 */
public class SingleRowQueryCriteria extends RowQueryCriteria {

    public SingleRowQueryCriteria(String tableName) {
        super(tableName);
    }
}
