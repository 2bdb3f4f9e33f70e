/*
 * Represents an UPDATE statement, classified as DML, over one table partition with column
 * assignments and an optional filter. Its parts are final fields set once by the constructor
 * rather than child slots, so there are no setters.
 */
package com.aliyun.odps.compiler;

/**
 * MaxCompute SQL UPDATE statement.
 */
public class UpdateTableStatement extends Statement {

    private final TablePartition tp;
    private final SyntaxTreeNodeList<ColumnAssignmentClause> assignments;
    private final Filter filter;

    UpdateTableStatement(ParseTreeInfo pt, TablePartition tp,
                         SyntaxTreeNodeList<ColumnAssignmentClause> assignments, Filter filter) {
        super(pt);

        this.tp = tp;
        this.assignments = assignments;
        this.filter = filter;
    }

    public TablePartition getTablePartition() {
        return tp;
    }

    public SyntaxTreeNodeList<ColumnAssignmentClause> getAssignments() {
        return assignments;
    }

    public Filter getFilter() {
        return filter;
    }

    @Override <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override public Category getCategory() {
        return Category.DML;
    }

    public String toString(){
        // Prints the partition after UPDATE, then SET and the assignments with ", " as separator,
        // then the filter after a space when one exists, and a closing semicolon.
        StringBuilder sb = tp.toString(new StringBuilder("UPDATE "))
                  .append(" SET ");
        sb = appendList(sb, assignments, ", ");
        if (filter != null) {
            sb.append(" ").append(filter);
        }
        return sb.append(";").toString();
    }
}
