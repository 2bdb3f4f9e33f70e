/*
 * Models the target half of an INSERT as a node. It has four children in slots 0 to 3: the table,
 * an optional partition list, an optional column list and an optional statistics list. The
 * overwrite, if-not-exists and delete flags are plain fields. toString(StringBuilder) renders the
 * clause as SQL text. equals and hashCode cover all seven fields and compare them null-safely, so
 * two clauses match only when every child and flag agrees.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public final class InsertTableClause extends SyntaxTreeNode {
    private TableNameRef table;
    private SyntaxTreeNodeList<PartitionExpression> partitions;
    private SyntaxTreeNodeList<Identifier> columns;
    private SyntaxTreeNodeList<StatisticInfo> stats;

    private boolean overwrite;
    private boolean ifNotExists;
    private boolean delete;

    InsertTableClause(ParseTreeInfo pt, boolean overwrite, boolean ifNotExists,
                      TableNameRef tableName, SyntaxTreeNodeList<PartitionExpression> partitions,
                      SyntaxTreeNodeList<Identifier> columns) {
        // The short form has no statistics list and is never a delete.
        this(pt, overwrite, ifNotExists, tableName, partitions, columns, null, false);
    }

    InsertTableClause(ParseTreeInfo pt, boolean overwrite, boolean ifNotExists,
                      TableNameRef table, SyntaxTreeNodeList<PartitionExpression> partitions,
                      SyntaxTreeNodeList<Identifier> columns, SyntaxTreeNodeList<StatisticInfo> stats,
                      boolean delete) {
        super(pt);
        this.overwrite = overwrite;
        this.ifNotExists = ifNotExists;
        this.delete = delete;

        // Children are attached through the setters, so each one passes through setChild with its
        // fixed slot id, unlike the three flags assigned directly above.
        setTable(table);
        setPartitions(partitions);
        setColumns(columns);
        setStats(stats);
    }


    public TableNameRef getTable() {
        return table;
    }

    public void setTable(TableNameRef table) {
        setChild(0, table);
    }

    public SyntaxTreeNodeList<PartitionExpression> getPartitions() {
        return partitions;
    }

    public void setPartitions(SyntaxTreeNodeList<PartitionExpression> partitions) {
        setChild(1, partitions);
    }

    public SyntaxTreeNodeList<Identifier> getColumns() {
        return columns;
    }

    public void setColumns(SyntaxTreeNodeList<Identifier> columns) {
        setChild(2, columns);
    }

    public SyntaxTreeNodeList<StatisticInfo> getStats() {
        return stats;
    }

    public void setStats(SyntaxTreeNodeList<StatisticInfo> stats) {
        setChild(3, stats);
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * Slots are 0 for the table, 1 for partitions, 2 for columns and 3 for statistics; other ids
     * go to the superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.table = replaceChild(id, this.table, child);
                break;
            case 1:
                this.partitions = replaceChild(id, this.partitions, child);
                break;
            case 2:
                this.columns = replaceChild(id, this.columns, child);
                break;
            case 3:
                this.stats = replaceChild(id, this.stats, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }


    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends into the caller's buffer and returns it, so an enclosing node can render into one
     * builder. Example: overwrite true, table t, one partition p, ifNotExists true and columns a
     * and b give "INSERT OVERWRITE TABLE t PARTITION (p) IF NOT EXISTS (a, b)". The statistics
     * list and the delete flag are not printed.
     */
    public StringBuilder toString(StringBuilder buf) {
        buf.append("INSERT ");
        if (overwrite) {
            buf.append("OVERWRITE ");
        } else {
            buf.append("INTO ");
        }

        buf.append("TABLE ");
        // The table must be non-null here; its own toString(buf) appends in place.
        buf = table.toString(buf);

        // A null or empty partition list prints nothing, so "PARTITION ()" is never produced; the
        // column list below is treated the same way.
        if (partitions != null && !partitions.isEmpty()) {
            buf.append(" PARTITION (");
            appendList(buf, partitions, ", ");
            buf.append(')');
        }

        if (ifNotExists) {
            buf.append(" IF NOT EXISTS");
        }

        if (columns != null && !columns.isEmpty()) {
            buf.append(" (");
            appendList(buf, columns, ", ");
            buf.append(')');
        }

        return buf;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InsertTableClause that = (InsertTableClause) o;

        return overwrite == that.overwrite
                && ifNotExists == that.ifNotExists
                && delete == that.delete
                && Objects.equals(table, that.table)
                && Objects.equals(partitions, that.partitions)
                && Objects.equals(columns, that.columns)
                && Objects.equals(stats, that.stats);

    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal clauses get equal hash
        // codes.
        return Objects.hash(table, partitions, columns, stats, overwrite, ifNotExists, delete);
    }
}
