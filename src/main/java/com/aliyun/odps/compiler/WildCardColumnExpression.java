/*
 * Represents a star column in a select list, either bare or qualified by a table name. That
 * optional name is the node's only tree child, at index 0. toString prints * or name.*, and
 * equality and hashing depend only on the name.
 */
package com.aliyun.odps.compiler;

public class WildCardColumnExpression extends Expression {

    private Identifier tableName;

    /**
     * Takes its parse position from the table name, so the argument must be non-null.
     */
    public WildCardColumnExpression(Identifier tableName) {
        this(tableName.pt, tableName);
    }

    /**
     * Builds the unqualified form, which renders as *.
     */
    public WildCardColumnExpression(ParseTreeInfo pt) {
        this(pt, null);
    }

    public WildCardColumnExpression(ParseTreeInfo pt, Identifier tableName) {
        super(pt);
        setTableName(tableName);
    }

    public Identifier getTableName() {
        return tableName;
    }

    public void setTableName(Identifier tableName) {
        setChild(0, tableName);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
        case 0: tableName = replaceChild(id, tableName, child); break;
        default: super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // For a table name t this gives t.*.
        return (tableName == null ? "" : tableName.toString() + '.') + '*';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WildCardColumnExpression that = (WildCardColumnExpression) o;

        return tableName != null ? tableName.equals(that.tableName) : that.tableName == null;
    }

    @Override
    public int hashCode() {
        return tableName != null ? tableName.hashCode() : 0;
    }
}
