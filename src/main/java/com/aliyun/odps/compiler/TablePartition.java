/*
 * Represents a table reference with an optional list of partition expressions. toString renders
 * the table text followed by a " PARTITION (...)" spec. The static getPartitionSpecStr lets other
 * code render any partition expression list the same way. Setters assign fields directly.
 */
package com.aliyun.odps.compiler;

public class TablePartition extends SyntaxTreeNode {
    private TableRef table;
    private SyntaxTreeNodeList<PartitionExpression> partitions;

    TablePartition(ParseTreeInfo pt, TableRef name, SyntaxTreeNodeList<PartitionExpression> partitionExpressionList) {
        super(pt);
        this.table = name;
        this.partitions = partitionExpressionList;
    }

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }

    public SyntaxTreeNodeList<PartitionExpression> getPartitions() {
        return partitions;
    }

    public void setPartitions(SyntaxTreeNodeList<PartitionExpression> partitions) {
        this.partitions = partitions;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends to the caller's buffer and returns it. table must be non-null here, as in equals and
     * hashCode, which also dereference it without a check.
     */
    public StringBuilder toString(final StringBuilder buf) {
        return getPartitionSpecStr(buf.append(table.toString()), partitions);
    }

    String getPartitionSpecStr() {
        return getPartitionSpecStr(partitions);
    }

    /**
     * Static form for rendering a partition list that does not belong to a TablePartition; it
     * yields the same text the instance form would.
     */
    static String getPartitionSpecStr(final SyntaxTreeNodeList<PartitionExpression> partitionExps) {
        return getPartitionSpecStr(new StringBuilder(), partitionExps).toString();
    }

    private static StringBuilder getPartitionSpecStr(final StringBuilder buf,
                                                     final SyntaxTreeNodeList<PartitionExpression> partitionExps) {
        // A null or empty list adds nothing, so the spec string is "" and toString gives only the
        // table text.
        if (partitionExps != null && partitionExps.size() > 0) {
            buf.append(" PARTITION (");
            appendList(buf, partitionExps, ", ");
            buf.append(")");
        }
        return buf;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TablePartition that = (TablePartition) o;

        if (!table.equals(that.table)) {
            return false;
        }
        return partitions != null ? partitions.equals(that.partitions) : that.partitions == null;
    }

    @Override
    public int hashCode() {
        int result = table.hashCode();
        result = 31 * result + (partitions != null ? partitions.hashCode() : 0);
        return result;
    }
}
