/*
 * Ordered map of a read row's columns by name.
 */
package com.aliyun.openservices.ots.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 读到的一行：主键列在前，属性列在后
 */
public class Row {

    private final Map<String, ColumnValue> columns = new LinkedHashMap<String, ColumnValue>();

    /**
     * Re-adding a name replaces its value and keeps the name's first position.
     */
    public void addColumn(String name, ColumnValue value) {
        columns.put(name, value);
    }

    public Map<String, ColumnValue> getColumns() {
        return columns;
    }
}
