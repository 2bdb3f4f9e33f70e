/*
 * Represents an UNDO statement, classified as DDL, that names a table partition and a log
 * identifier. Its fields are plain references set by the constructor and setters rather than
 * numbered child slots.
 */
package com.aliyun.odps.compiler;

/**
 * MaxCompute SQL UNDO statement.
 */
public class UndoStatement extends Statement {

    private TablePartition tablePartition;

    private Identifier logId;

    public UndoStatement(ParseTreeInfo pt, TablePartition tp, Identifier logId) {
        super(pt);
        this.tablePartition = tp;
        this.logId = logId;
    }

    public TablePartition getTablePartition() {
        return tablePartition;
    }

    public void setTablePartition(TablePartition tablePartition) {
        this.tablePartition = tablePartition;
    }

    public Identifier getLogId() {
        return logId;
    }

    public void setLogId(Identifier logId) {
        this.logId = logId;
    }

    @Override <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override public Category getCategory() {
        return Category.DDL;
    }

    public String toString(){
        // With a partition printing as t and a log named id this gives UNDO TABLE t TO id; and
        // logId must be non-null when it runs.
        return "UNDO TABLE " + this.tablePartition + " TO " + this.logId.name + ";";
    }

}
