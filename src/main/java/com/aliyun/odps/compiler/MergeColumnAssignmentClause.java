/*
 * Syntax-tree node for one column = value assignment in a MERGE update branch, with the column at
 * child id 0 and the value at id 1. The constructor and both setters route through setChild, so
 * every change of a child goes through replaceChild.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class MergeColumnAssignmentClause extends SyntaxTreeNode {
    private ColumnVariableFactor column;

    private Expression value;

    MergeColumnAssignmentClause(ParseTreeInfo pt, ColumnVariableFactor column, Expression value) {
        super(pt);
        setColumn(column);
        setValue(value);
    }

    public void setColumn(ColumnVariableFactor column) {
        setChild(0, column);
    }

    public ColumnVariableFactor getColumn() {
        return column;
    }

    public void setValue(Expression value) {
        setChild(1, value);
    }

    public Expression getValue() {
        return value;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.column = replaceChild(id, column, child);
                break;
            case 1:
                this.value = replaceChild(id, value, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MergeColumnAssignmentClause that = (MergeColumnAssignmentClause) o;
        // Equality and hashing compare only column and value, not the parse position.
        return Objects.equals(column, that.column) &&
            Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(column, value);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // Both column and value must be non-null here, or NullPointerException is thrown; the
        // output has the form "column = value".
        return column.toString() + " = " + value.toString();
    }
}
