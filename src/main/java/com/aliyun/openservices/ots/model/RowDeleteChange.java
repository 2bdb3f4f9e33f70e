/*
 * Row delete that lists the attribute column names to remove.
 */
package com.aliyun.openservices.ots.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除一行的若干属性列；不指定列名时删除整行
 */
public class RowDeleteChange extends RowChange {

    private final List<String> columnNames = new ArrayList<String>();

    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Duplicates are kept, and no name is checked.
     */
    public void addColumnName(String name) {
        columnNames.add(name);
    }
}
