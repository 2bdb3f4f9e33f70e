/*
 * Leaf data operator that reads one project table. It holds the project, the table name, the type
 * info, optional rows of expressions in values, and key-value properties. The constructor derives
 * the output columns from the table type. DataOp visitors and tree visitors both dispatch to it
 * through accept.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableScanOp extends DataOp implements TableOp {
    String project;
    String tableName;
    TableTypeInfo tableTypeInfo;
    List<ColumnInfo> columns;

    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values;
    List<KeyValueProperty> props;

    public TableScanOp(ParseTreeInfo pt, String project, String tableName, TableTypeInfo tableTypeInfo,
                        SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values,
                       List<KeyValueProperty> props
    ) {
        super(pt);
        this.project = project;
        this.tableName = tableName;
        this.tableTypeInfo = tableTypeInfo;
        this.values = values;
        int index = 0;
        // tableTypeInfo and its type must be non-null here. Each ColumnType becomes a ColumnInfo
        // tied to this operator, indexed in declaration order, so a table with columns a and b
        // yields indexes 0 and 1.
        columns = new ArrayList<>(tableTypeInfo.type.getColumnCount());
        for (ColumnType colType : tableTypeInfo.type.columnTypes) {
            ColumnInfo col = new ColumnInfo(this, index, tableName, colType.getName(), colType.getType());
            columns.add(col);
            ++index;
        }
        this.props = props;
    }


    @Override
    public List<DataOp> operands() {
        // A scan has no input operators.
        return Collections.emptyList();
    }

    @Override
    public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public List<ColumnInfo> columns() {
        // Returns the list built in the constructor itself, not a copy.
        return this.columns;
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        // Prints only project and table joined by a dot, for example "p.t"; values and props are
        // not shown.
        return buf.append(project).append('.').append(tableName);
    }

    @Override
    public String getProject() {
        return project;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public TableTypeInfo getTableTypeInfo() {
        return tableTypeInfo;
    }

    @Override
    public void setTableTypeInfo(TableTypeInfo tableTypeInfo) {
        // Only replaces the info; the columns list keeps what was built from the earlier type in
        // the constructor.
        this.tableTypeInfo = tableTypeInfo;
    }
}
