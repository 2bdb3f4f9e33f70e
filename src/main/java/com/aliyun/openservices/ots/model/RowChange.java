/*
 * Base class for row writes and deletes. It holds the key columns in insertion order, and
 * re-adding a name replaces the value in place.
 */
package com.aliyun.openservices.ots.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 对一行的修改，由完整的主键定位
 */
public abstract class RowChange {

    private final Map<String, PrimaryKeyValue> primaryKeys = new LinkedHashMap<String, PrimaryKeyValue>();

    public Map<String, PrimaryKeyValue> getPrimaryKeys() {
        return primaryKeys;
    }

    public void addPrimaryKey(String name, PrimaryKeyValue value) {
        primaryKeys.put(name, value);
    }
}
