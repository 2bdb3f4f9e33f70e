/*
 * Keeps a table's data columns, partition columns and schema version behind plain getters and
 * setters, and copy gives new lists that still point at the same Column objects.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.TableSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * Data and partition columns of a table. A table without partition keys has an empty partition
 * column list.
 */
public class TableSchemaModel implements TableSchema, Model<TableSchemaModel> {
    /**
     * Both lists start empty, but the setters accept null, and copy keeps a null list as null.
     */
    private List<Column> columns = new ArrayList<>();
    private List<Column> partitionColumns = new ArrayList<>();
    private String version;

    @Override
    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public List<Column> getPartitionColumns() {
        return partitionColumns;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public void setPartitionColumns(List<Column> partitionColumns) {
        this.partitionColumns = partitionColumns;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * New lists holding the same column objects.
     */
    @Override
    public TableSchemaModel copy() {
        // Example: columns [c1, c2] copy into a new list holding the same c1 and c2, so adding a
        // column to the copy leaves the original unchanged, while changing c1 itself shows in
        // both.
        TableSchemaModel s = new TableSchemaModel();
        s.columns = columns == null ? null : new ArrayList<>(columns);
        s.partitionColumns = partitionColumns == null ? null : new ArrayList<>(partitionColumns);
        s.version = version;
        return s;
    }
}
