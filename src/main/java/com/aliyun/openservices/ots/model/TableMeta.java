/*
 * Mutable schema holder for one table. It keeps a name fixed at construction, primary-key columns
 * in a LinkedHashMap so iteration follows insertion order, a list of ViewMeta objects, and a
 * table-group name that stays null until set. The getters hand back the live map and list, so
 * changes made through them alter this object directly.
 */
package com.aliyun.openservices.ots.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表的结构：主键列（按加入的顺序，第一个是分片键）、视图和所属的表组
 */
public class TableMeta {

    private final String tableName;
    private final Map<String, PrimaryKeyType> primaryKeys = new LinkedHashMap<String, PrimaryKeyType>();
    private final List<ViewMeta> views = new ArrayList<ViewMeta>();
    private String tableGroupName;

    public TableMeta(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, PrimaryKeyType> getPrimaryKeys() {
        return primaryKeys;
    }

    /**
     * Putting a name that is already present replaces its type but keeps its first position, so a
     * repeat call does not move the leading key.
     */
    public void addPrimaryKey(String name, PrimaryKeyType type) {
        primaryKeys.put(name, type);
    }

    public List<ViewMeta> getViews() {
        return views;
    }

    /**
     * Duplicates are kept, so adding the same view twice lists it twice.
     */
    public void addView(ViewMeta view) {
        views.add(view);
    }

    public String getTableGroupName() {
        return tableGroupName;
    }

    public void setTableGroupName(String tableGroupName) {
        this.tableGroupName = tableGroupName;
    }
}
