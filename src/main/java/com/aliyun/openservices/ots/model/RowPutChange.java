/*
 * Row write built from the inherited primary key, attribute columns in insertion order, and a
 * checking mode that defaults to NO.
 */
package com.aliyun.openservices.ots.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 写一行的属性列。其他属性列保持不变。
 * 检查方式：NO 不检查；INSERT 要求行不存在；UPDATE 要求行已存在
 */
public class RowPutChange extends RowChange {

    public enum CheckingMode {
        NO,
        INSERT,
        UPDATE
    }

    private final Map<String, ColumnValue> attributeColumns = new LinkedHashMap<String, ColumnValue>();
    private CheckingMode checking = CheckingMode.NO;

    public Map<String, ColumnValue> getAttributeColumns() {
        return attributeColumns;
    }

    /**
     * Re-adding a name replaces its value and keeps the name's original position.
     */
    public void addAttributeColumn(String name, ColumnValue value) {
        attributeColumns.put(name, value);
    }

    public CheckingMode getChecking() {
        return checking;
    }

    public void setChecking(CheckingMode checking) {
        this.checking = checking;
    }
}
