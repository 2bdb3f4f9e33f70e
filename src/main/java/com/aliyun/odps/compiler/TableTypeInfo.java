/*
 * Bundles what the compiler knows about one table or view: the metadata Table, column and
 * partition types and their combined row type, category, primary keys, storage descriptor and view
 * query. The full constructor builds the combined type as data columns followed by partition
 * columns, and the shorter constructors fill defaults such as the OFFLINE category. A view is
 * instead built from a Table plus a ViewQueryBuilder, leaving the types and category null. Its
 * query is built on first request and cached. The copy constructor shares every reference with the
 * source.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Include all information of columns, partitions, primary keys and storage.
 */
public class TableTypeInfo {
    Table table;
    SyntaxTreeNode decl;
    /**
     * Set only by the full constructor; getType reads it without a null check, so it needs an
     * instance built with column types.
     */
    TableType type;
    TableType columnsType;
    TableType partitionsType;
    OdpsTableCategory category;
    List<String> primaryKeys;
    boolean exstorePhysical;

    // List of statistics about the table/partition columns
    List<StatisticInfo> stats;

    // storage information
    StorageDescriptor sd;

    /**
     * Resolved viewQuery from viewQueryBuilder.
     */
    private FunctionDefinition viewQuery;

    /**
     * Produces the view query and view text on demand; a non-null builder, or a non-null
     * viewQuery, is what makes a non-materialized instance count as a virtual view.
     */
    private ViewQueryBuilder viewQueryBuilder;

    List<Resource> viewReferencedResources;

    private boolean isMaterializedView;

    public TableTypeInfo(TableType columnsType) {
        this(null, columnsType);
    }

    public TableTypeInfo(SyntaxTreeNode decl, TableType columnsType, boolean isMaterializedView) {
        // Uses the OFFLINE category, with no table, partitions, primary keys or storage
        // descriptor.
        this(decl, null, OdpsTableCategory.OFFLINE, columnsType, null, null, null, false, isMaterializedView);
    }

    public TableTypeInfo(SyntaxTreeNode decl, TableType columnsType) {
        this(decl, null, OdpsTableCategory.OFFLINE, columnsType, null, null);
    }

    public TableTypeInfo(Table table, TableType columnsType, TableType partitionsType) {
        this(null, table, OdpsTableCategory.OFFLINE, columnsType, partitionsType, null);
    }

    public TableTypeInfo(SyntaxTreeNode decl,
                         Table table,
                         OdpsTableCategory category,
                         TableType columnsType,
                         TableType partitionsType,
                         List<String> primaryKeys) {
        // The storage descriptor is taken from the table when one is given, otherwise null.
        this(decl, table, category, columnsType, partitionsType, primaryKeys, table == null ? null : table.getStorageDescriptor(), false, false);
    }

    /**
     * A shallow copy: the type objects, lists and view builder are shared with the source, not
     * duplicated.
     */
    public TableTypeInfo(TableTypeInfo other) {
        this.table = other.table;
        this.decl = other.decl;
        this.type = other.type;
        this.columnsType = other.columnsType;
        this.partitionsType = other.partitionsType;
        this.category = other.category;
        this.primaryKeys = other.primaryKeys;
        this.exstorePhysical = other.exstorePhysical;
        this.stats = other.stats;
        this.sd = other.sd;
        this.viewQuery = other.viewQuery;
        this.viewQueryBuilder = other.viewQueryBuilder;
        this.viewReferencedResources = other.viewReferencedResources;
        this.isMaterializedView = other.isMaterializedView;
    }

    /**
     * Construct a TABLE type info object.
     *
     * @param category table category
     * @param columnsType columns type
     * @param partitionsType partitions type
     */
    public TableTypeInfo(SyntaxTreeNode decl,
                         Table table,
                         OdpsTableCategory category,
                         TableType columnsType,
                         TableType partitionsType,
                         List<String> primaryKeys,
                         StorageDescriptor sd,
                         boolean exstorePhysical,
                         boolean isMaterializedView) {
        // These checks run only when assertions are enabled; primary keys must be either absent
        // (null) or non-empty.
        assert category != null;
        assert primaryKeys == null || !primaryKeys.isEmpty();

        this.decl = decl;
        this.table = table;
        this.category = category;
        this.columnsType = columnsType;
        this.partitionsType = partitionsType;
        if (partitionsType != null) {
            // For example, columns (a, b) with partitions (ds) give a row type of (a, b, ds),
            // carrying the columns type's decl.
            this.type = columnsType.join(partitionsType);
        } else {
            this.type = columnsType;
        }
        this.primaryKeys = primaryKeys;
        this.sd = sd;
        this.exstorePhysical = exstorePhysical;
        this.isMaterializedView = isMaterializedView;
    }

    /**
     * The view form sets only the table and the builder; the types, category and keys stay null,
     * and isVirtualView is true whenever viewFunction is non-null.
     */
    public TableTypeInfo(Table table, ViewQueryBuilder viewFunction) {
        this.table = table;
        this.viewQueryBuilder = viewFunction;
    }

    /**
     * Get the list of column descriptors.
     *
     * @return the list of column descriptors
     */
    public List<ColumnType> getType() {
        return type.columnTypes;
    }

    /**
     * Get the list of column descriptors without partition columns.
     *
     * @return the list of column descriptors without partition columns
     */
    public List<ColumnType> getColumnsType() {
        return columnsType == null ? Collections.<ColumnType>emptyList() : columnsType.columnTypes;
    }

    /**
     * Get the list of partition column descriptors.
     *
     * @return the list of partition column descriptors.
     */
    public List<ColumnType> getPartitionsType() {
        return partitionsType == null ? Collections.<ColumnType>emptyList() : partitionsType.columnTypes;
    }

    public List<String> getPrimaryKeys() {
        return primaryKeys;
    }

    public String getPartitionNameString(String delimiter) {
        if( partitionsType == null ) {
            // An unpartitioned table gives the empty string. For partitions (ds, hr) and delimiter
            // "/", the result is "ds/hr".
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < partitionsType.getColumnCount(); ++i) {
            if (i > 0) {
                buffer.append(delimiter);
            }
            buffer.append(partitionsType.getColumn(i).columnName);
        }
        return buffer.toString();
    }

    public OdpsTableCategory getCategory() {
        return category;
    }

    public void setCategory(OdpsTableCategory category) {
        this.category = category;
    }

    public Map<String, String> getSerDeProperties() {
        // Returns null when either the storage descriptor or its SerDe info is missing.
        return this.sd == null ? null :
                this.sd.getSerDeInfo() == null ? null :
                        this.sd.getSerDeInfo().getParameters();
    }

    @Override
    public String toString() {
        // Tables and materialized views take this branch, which reads columnsType without a null
        // check.
        if (!isVirtualView()) {
            StringBuilder buf = new StringBuilder(
                isMaterializedView ? "MATERIALIZED VIEW " : "TABLE ");
            columnsType.appendColumns(buf);
            if (partitionsType != null) {
                buf.append(" PARTITIONED BY ");
                partitionsType.appendColumns(buf);
            }
            return buf.toString();
        } else {
            StringBuilder buf = new StringBuilder("VIEW ");
            if (columnsType != null) {
                columnsType.appendColumns(buf);
            }

            // Prints the raw view text from the builder until the query has been resolved, and the
            // resolved query after that.
            buf.append(" AS ").append(viewQuery == null
                    ? viewQueryBuilder.getViewText()
                    : viewQuery);
            return buf.toString();
        }
    }

    public boolean isExstorePhysical() {
        return this.exstorePhysical;
    }

    /**
     * @return true if this table is a view that is not materialized.
     */
    public boolean isVirtualView() {
        return !isMaterializedView && (viewQuery != null || viewQueryBuilder != null);
    }

    public boolean isMaterializedView() {
        return isMaterializedView;
    }

    /**
     * Get view query. If it is not resolved yet, it is built from viewQueryBuilder on first call
     * and kept for later calls.
     *
     * @return view query
     */
    public FunctionDefinition getViewQuery() {
        if (viewQuery != null) {
            return viewQuery;
        }

        if (viewQueryBuilder != null) {
            // The builder's result is cached only if it is non-null; a null result means the
            // builder is asked again on the next call.
            viewQuery = viewQueryBuilder.getViewQuery();
            return viewQuery;
        }

        return null;
    }

    public void setViewQuery(FunctionDefinition viewQuery) {
        this.viewQuery = viewQuery;
    }

    public void setViewQuery(ViewQueryBuilder viewQuery) {
        this.viewQueryBuilder = viewQuery;
    }

    public ViewQueryBuilder getViewQueryBuilder() {
        return this.viewQueryBuilder;
    }

    public boolean isPartitioned() {
        // A partition type with no columns counts as unpartitioned.
        return partitionsType != null && !partitionsType.isEmpty();
    }

    public boolean isTransactional() {
        // Only the exact lowercase value "true" under the key "transactional" counts; "TRUE" or a
        // missing parameter map gives false.
        return table != null && table.getParameters() != null &&
                Objects.equals("true", table.getParameters().get("transactional"));
    }

    public Table getTable() {
        return table;
    }

    public static interface ViewQueryBuilder {
        FunctionDefinition getViewQuery();
        String getViewText();
    }
}
