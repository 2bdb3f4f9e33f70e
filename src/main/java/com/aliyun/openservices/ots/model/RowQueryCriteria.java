/*
 * Criteria base class shared by row reads. The table is fixed at construction, while the key map
 * and column list grow through the add calls.
 */
package com.aliyun.openservices.ots.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件的公共部分：表名、主键列（按加入的顺序）与要读的列（为空时读所有列）
 */
public abstract class RowQueryCriteria {

    private final String tableName;
    /**
     * Insertion order is kept, and re-adding a key name replaces its value in place.
     */
    private final Map<String, PrimaryKeyValue> primaryKeys = new LinkedHashMap<String, PrimaryKeyValue>();
    private final List<String> columnNames = new ArrayList<String>();

    protected RowQueryCriteria(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, PrimaryKeyValue> getPrimaryKeys() {
        return primaryKeys;
    }

    public void addPrimaryKey(String name, PrimaryKeyValue value) {
        primaryKeys.put(name, value);
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * Appends every name and keeps duplicates. The getters return the live collections, so later
     * changes show through.
     */
    public void addColumnNames(String... names) {
        columnNames.addAll(Arrays.asList(names));
    }
}
