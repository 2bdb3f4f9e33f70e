/*
 * Wraps a TableSchema and converts its data and partition columns into MetaManagerColumn wrappers
 * once, at construction, so getColumns and getPartitionColumns return the same prebuilt lists on
 * every call while getVersion is still read from the wrapped schema.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.TableSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * TableSchema
 */
public class MetaManagerTableSchema implements TableSchema {
    final MetaManagerOdps odps;
    final TableSchema imp;
    final List<Column> columns;
    final List<Column> partitionColumns;

    MetaManagerTableSchema(MetaManagerOdps odps, TableSchema imp) {
        assert odps != null;
        assert imp != null;

        this.odps = odps;
        this.imp = imp;
        this.columns = getColumnsFromMetaManager(imp.getColumns());
        this.partitionColumns = getColumnsFromMetaManager(imp.getPartitionColumns());
    }

    @Override
    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public List<Column> getPartitionColumns() {
        return partitionColumns;
    }

    List<Column> getColumnsFromMetaManager(List<Column> mmCols) {
        // The output keeps the input's order and size; a null input list throws
        // NullPointerException here, which would fail construction.
        List<Column> cols = new ArrayList<Column>(mmCols.size());

        for (Column mmCol : mmCols) {
            cols.add(new MetaManagerColumn(odps, mmCol));
        }

        return cols;
    }

    @Override
    public String getVersion() {
        return imp.getVersion();
    }
}
