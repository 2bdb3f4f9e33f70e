/*
 * Syntax tree node for an assignment of one expression to one or more columns, such as "a = v" or
 * "(a,b) = v". The names sit in child slot 0 and the value in child slot 1. Equality and hashing
 * depend only on the names.
 */
package com.aliyun.odps.compiler;

public class ColumnAssignmentClause extends SyntaxTreeNode {
    private SyntaxTreeNodeList<Identifier> columnNames;
    private Expression value;

    ColumnAssignmentClause(ParseTreeInfo pt, SyntaxTreeNodeList<Identifier> columnNames, Expression value) {
        super(pt);
        this.columnNames = columnNames;
        setValue(value);
    }

    public SyntaxTreeNodeList<Identifier> getColumnNames() {
        return columnNames;
    }

    public Expression getValue() {
        return value;
    }

    public void setValue(Expression value) {
        // Routed through setChild so the value stays registered as child 1 of this node.
        setChild(1, value);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        if(id == 0) {
            this.columnNames = replaceChild(0, this.columnNames, child);
        } else if(id == 1) {
            this.value = replaceChild(1, this.value, child);
        } else {
            super.setChild(id, child);
        }
    }

    @Override
    public <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // A single name prints bare; two or more are wrapped in parentheses by
        // toString(StringBuilder).
        if(columnNames.size() == 1) {
            return String.format("%s = %s", columnNames.get(0).name, value);
        }
        return String.format("%s = %s",this.toString(new StringBuilder()), value);
    }
    /**
     * Needs at least one name: on an empty list lastIndexOf returns -1 and deleteCharAt throws.
     * Returns the whole buffer, so any text already in buf is included. For names a and b,
     * "(a,b,)" becomes "(a,b)".
     */
    public String toString(StringBuilder buf){
        buf.append('(');
        for(Identifier columnName:this.columnNames){
            buf.append(columnName.name+',');
        }
        buf.deleteCharAt(buf.lastIndexOf(","));
        buf.append(')');
        return buf.toString();
    }
    /**
     * Only the column names are compared, not the value. hashCode likewise uses only the column
     * names, matching equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColumnAssignmentClause that = (ColumnAssignmentClause) o;
        if(this.columnNames == null){
            return that.columnNames ==null;
        }
        if(that.columnNames == null || this.columnNames.size() != that.columnNames.size()){
            return false;
        }

        for(int i = 0, len = this.columnNames.size(); i < len; ++i){
            Identifier me = this.columnNames.get(i);
            Identifier other = that.columnNames.get(i);
            if (me != null ? !me.equals(other) : other != null) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines names in order, so a reordered list usually hashes differently, just as equals
        // compares position by position; a null list hashes to 0.
        int result = 0;
        if (columnNames != null) {
            for (Identifier columnName : columnNames) {
                result = 31 * result + (columnName != null ? columnName.hashCode() : 0);
            }
        }
        return result;
    }
}
