/*
 * A DML statement made of an optional WITH clause and one InsertTable, held in child slots 0 and
 * 1. Rendering puts the WITH text on its own line before the insert and ends with a semicolon.
 */
package com.aliyun.odps.compiler;

public final class InsertTableStatement extends Statement {
    private WithClause with;
    private InsertTable insert;


    InsertTableStatement(ParseTreeInfo pt, WithClause with, InsertTable insert) {
        super(insert.pt);

        assert insert!=null;
        setWith(with);
        setInsert(insert);
    }

    /**
     * Builds a statement with no WITH clause.
     */
    InsertTableStatement(InsertTable insert) {
        this(insert.pt, null, insert);
    }


    public WithClause getWith() {
        return with;
    }

    public void setWith(WithClause with) {
        setChild(0, with);
    }

    public InsertTable getInsert() {
        return insert;
    }

    public void setInsert(InsertTable insert) {
        setChild(1, insert);
    }


    /**
     * Slot 0 is the WITH clause, which may be null, and slot 1 is the insert; other ids go to the
     * superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.with = replaceChild(id, this.with, child);
                break;
            case 1:
                this.insert = replaceChild(id, this.insert, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public Statement.Category getCategory() {
        return Statement.Category.DML;
    }


    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder buf) {
        if (with != null) {
            with.toString(buf).append('\n');
        }

        return buf.append(insert.toString()).append(';');
    }
}
