/*
 * Mutable schema holder for a view: a fixed name plus two LinkedHashMaps, one for key columns and
 * one for attribute columns, each iterating in insertion order. The getters return the maps
 * themselves, so callers can change them.
 */
package com.aliyun.openservices.ots.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 视图的结构：主键列与属性列，按加入的顺序
 */
public class ViewMeta {

    private final String viewName;
    private final Map<String, PrimaryKeyType> primaryKeys = new LinkedHashMap<String, PrimaryKeyType>();
    private final Map<String, ColumnType> attributeColumns = new LinkedHashMap<String, ColumnType>();

    public ViewMeta(String viewName) {
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }

    public Map<String, PrimaryKeyType> getPrimaryKeys() {
        return primaryKeys;
    }

    /**
     * A repeated name overwrites its type in place without moving it, and addAttributeColumn
     * behaves the same way. Nothing here checks across the two maps, so one name can appear in
     * both.
     */
    public void addPrimaryKey(String name, PrimaryKeyType type) {
        primaryKeys.put(name, type);
    }

    public Map<String, ColumnType> getAttributeColumns() {
        return attributeColumns;
    }

    public void addAttributeColumn(String name, ColumnType type) {
        attributeColumns.put(name, type);
    }
}
