/*
 * Immutable pair naming the target table and the delete of one row. Neither argument is checked
 * for null.
 */
package com.aliyun.openservices.ots.model;

/**
 * 批量删除中的一项：表名与对一行的删除
 */
public class MultiDeleteRowItem {

    private final String tableName;
    private final RowDeleteChange rowDeleteChange;

    public MultiDeleteRowItem(String tableName, RowDeleteChange rowDeleteChange) {
        this.tableName = tableName;
        this.rowDeleteChange = rowDeleteChange;
    }

    public String getTableName() {
        return tableName;
    }

    public RowDeleteChange getRowDeleteChange() {
        return rowDeleteChange;
    }
}
