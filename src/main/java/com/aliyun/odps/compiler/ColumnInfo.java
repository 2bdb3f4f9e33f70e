/*
 * Describes one output column of a DataOp, identified through ColumnKey by its producing op and
 * position, along with its type and optional table name. Names are lowercased on construction, so
 * lookups by name ignore case. uniqueName defaults to the plain name. The not-null flag is mutable
 * and starts false.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.Type;

public class ColumnInfo extends ColumnKey {

    final String tableName;
    final String name;
    final String uniqueName;
    final Type type;
    private boolean notNull;

    /**
     * Without a table name, tableName stays null and uniqueName is the same as name.
     */
    ColumnInfo(DataOp from, int index, String name, Type type) {
        this(from, index, null, name, name, type);
    }

    ColumnInfo(DataOp from, int index, String tableName, String name, Type type) {
        this(from, index, tableName, name, name, type);
    }

    ColumnInfo(DataOp from, int index, String tableName, String name, String uniqueName, Type type) {
        super(from, index);
        assert from != null;
        assert index >= 0;
        assert name != null;
        assert uniqueName != null;
        assert type != null;
        this.tableName = tableName;
        this.name = name.toLowerCase(); // all column names are in lower case
        // Lowercased like name, so both can be compared directly with lowercased lookups.
        this.uniqueName = uniqueName.toLowerCase();
        this.type = type;
    }

    void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    boolean isNotNull() {
        return notNull;
    }
}
