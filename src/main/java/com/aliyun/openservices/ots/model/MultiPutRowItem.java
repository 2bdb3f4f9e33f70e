/*
 * Immutable pair of the target table and the write for one row, with no null checks on either
 * argument.
 */
package com.aliyun.openservices.ots.model;

/**
 * 批量写中的一项：表名与对一行的写
 */
public class MultiPutRowItem {

    private final String tableName;
    private final RowPutChange rowPutChange;

    public MultiPutRowItem(String tableName, RowPutChange rowPutChange) {
        this.tableName = tableName;
        this.rowPutChange = rowPutChange;
    }

    public String getTableName() {
        return tableName;
    }

    public RowPutChange getRowPutChange() {
        return rowPutChange;
    }
}
