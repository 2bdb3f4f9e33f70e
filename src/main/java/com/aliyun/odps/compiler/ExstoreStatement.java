/*
 * Represents an EXSTORE statement over one table partition; the table and partition getters read
 * from that partition, and toString prints "EXSTORE <partition>;".
 */
package com.aliyun.odps.compiler;

public class ExstoreStatement extends Statement {
    TablePartition tablePartition;


    public ExstoreStatement(ParseTreeInfo pt, TablePartition tp) {
        super(pt);
        assert tp != null;
        // Assigned directly rather than through setChild.
        this.tablePartition = tp;
    }

    public TableRef getTable() {
        return tablePartition.getTable();
    }

    public SyntaxTreeNodeList<PartitionExpression> getPartition() {
        return tablePartition.getPartitions();
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        return "EXSTORE " + tablePartition.toString() + ";";
    }
}
