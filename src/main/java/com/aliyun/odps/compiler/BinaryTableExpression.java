/*
 * Base class for table expressions with exactly two non-null table operands, stored as children 0
 * and 1. Equality and hashing cover both sides and the concrete class.
 */
package com.aliyun.odps.compiler;

public abstract class BinaryTableExpression extends TableExpression {
    static final int CHILD_COUNT = 2;

    private TableExpression lhs;
    private TableExpression rhs;

    BinaryTableExpression(ParseTreeInfo pt, TableExpression lhs, TableExpression rhs) {
        super(pt);
        // Nulls are rejected here only when assertions are enabled.
        assert lhs != null;
        assert rhs != null;
        setLHS(lhs);
        setRHS(rhs);
    }

    public TableExpression getLHS() {
        return lhs;
    }

    public void setLHS(TableExpression lhs) {
        setChild(0, lhs);
    }

    public TableExpression getRHS() {
        return rhs;
    }

    public void setRHS(TableExpression rhs) {
        setChild(1, rhs);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Ids map as follows: 0 is lhs, 1 is rhs; other ids go to the superclass.
        switch (id) {
            case 0:
                lhs = replaceChild(id, lhs, child);
                break;
            case 1:
                rhs = replaceChild(id, rhs, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BinaryTableExpression that = (BinaryTableExpression) o;

        if (!rhs.equals(that.rhs)) return false;
        return lhs.equals(that.lhs);
    }

    @Override
    public int hashCode() {
        int result = rhs.hashCode();
        result = 31 * result + lhs.hashCode();
        return result;
    }
}
