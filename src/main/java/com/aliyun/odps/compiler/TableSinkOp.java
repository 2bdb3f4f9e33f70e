/*
 * Represents the last step of a plan, which writes the rows of one input operator into a named
 * table, or into an ad hoc result when no table name is set. It exposes its input's columns
 * unchanged and carries the write options: overwrite, partition expressions, statistics, z-order
 * columns and a transaction descriptor. It dispatches to both the data-op and the tree visitors.
 * The shorter constructors chain down to the widest one, filling missing options with null or
 * false. Statistics expressions are bound to the input's columns while the object is being built.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.lot.cbo.rel.TransactionDesc;

import java.util.List;

/**
 * table sink operator
 */
public class TableSinkOp extends UnaryTableOp implements TableOp {
    // target table info
    String project;
    /**
     * Both project and tableName are null when the single-argument constructor is used, and
     * toString then prints "AdhocSink".
     */
    String tableName;

    /**
     * May be null from the constructors and can be replaced later through setTableTypeInfo.
     */
    TableTypeInfo tableTypeInfo;
    boolean overwrite;
    SyntaxTreeNodeList<PartitionExpression> partitions;
    SyntaxTreeNodeList<StatisticInfo> stats;
    boolean isCreateTableAs;
    /**
     * Boxed so that "not given" is null, which is what the shorter constructors pass.
     */
    Long cacheValidSince;

    SyntaxTreeNodeList<Expression> zorderCols;
    /**
     * When non-null and isDelete() is true, toString labels the sink TableDeleteSink instead of
     * TableSink.
     */
    TransactionDesc desc;

    boolean isReBuildMaterializedView;

    TableSinkOp(DataOp operand) {
        // Creates a sink with no target table, so it renders as "AdhocSink<-...".
        this(operand.pt, operand, null, null, null, false, false, null, null, null);
    }

    TableSinkOp(ParseTreeInfo pt, DataOp operand, String project, String tableName,
            TableTypeInfo tableTypeInfo, boolean overwrite, boolean isCreateTableAs,
            SyntaxTreeNodeList<PartitionExpression> partitions, SyntaxTreeNodeList<StatisticInfo> stats) {
        this(pt, operand, project, tableName, tableTypeInfo, overwrite, isCreateTableAs,
                partitions, stats, null);
    }

    TableSinkOp(ParseTreeInfo pt, DataOp operand, String project, String tableName,
            TableTypeInfo tableTypeInfo, boolean overwrite, boolean isCreateTableAs,
            SyntaxTreeNodeList<PartitionExpression> partitions, SyntaxTreeNodeList<StatisticInfo> stats,
            Long cacheValidSince) {
        this(pt, operand, project, tableName, tableTypeInfo, overwrite, isCreateTableAs,
                partitions, stats, cacheValidSince, null, null, false);
    }

    TableSinkOp(ParseTreeInfo pt, DataOp operand, String project, String tableName,
                TableTypeInfo tableTypeInfo, boolean overwrite, boolean isCreateTableAs,
                SyntaxTreeNodeList<PartitionExpression> partitions, SyntaxTreeNodeList<StatisticInfo> stats, Long cacheValidSince,
                SyntaxTreeNodeList<Expression> zorderCols, TransactionDesc desc, boolean isReBuildMaterializedView) {
        super(pt, operand);

        this.project = project;
        this.tableName = tableName;

        this.tableTypeInfo = tableTypeInfo;
        this.overwrite = overwrite;
        this.partitions = partitions;
        this.stats = stats;
        this.isCreateTableAs = isCreateTableAs;
        this.cacheValidSince = cacheValidSince;

        this.zorderCols = zorderCols;
        this.desc = desc;
        this.isReBuildMaterializedView = isReBuildMaterializedView;

        // The resolver compares each stats name case-insensitively against the operand's columns.
        // The first match wins, and the result is rebuilt as a ColumnInfo owned by this sink,
        // keeping the same index, name and type. An unknown name yields null. This runs after
        // super(pt, operand) because columns() reads the operand.
        if (stats != null) {
            // resolve columns
            resolveColumns((table, name) -> {
                for (ColumnInfo c : columns()) {
                    if (name.equalsIgnoreCase(c.name)) {
                        return new ColumnInfo(this, c.index, c.name, c.type);
                    }
                }
                return null;
            }, stats);
        }
    }

    @Override
    public List<ColumnInfo> columns() {
        // The column list is passed through directly, with no renaming or reindexing.
        return getOperand().columns();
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
        this.tableTypeInfo = tableTypeInfo;
    }

    public SyntaxTreeNodeList<Expression> getZOrderCols() {
        return zorderCols;
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        if (tableName == null) {
            buf.append("AdhocSink");
        } else {
            // For example, a delete into p.t prints "TableDeleteSink(p.t)<-…", and a normal write
            // prints "TableSink(p.t)<-…".
            if (desc != null && desc.isDelete()) {
                buf.append("TableDeleteSink(");
            } else {
                buf.append("TableSink(");
            }
            buf.append(project).append('.').append(tableName).append(')');
        }
        // The operand's text follows "<-" in both the ad hoc and the table case.
        buf.append("<-").append(getOperand().toString());
        return buf;
    }
}
