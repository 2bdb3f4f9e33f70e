/*
 * Sort-key node: child slot 0 holds the expression, desc holds the direction, and nullFirst is
 * left null when no null ordering was given. Equality, hashing and toString use only the
 * expression and the direction.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;

public final class OrderByExpression extends SyntaxTreeNode {
    private Expression exp;
    private boolean desc;
    private Boolean nullFirst;

    public OrderByExpression(Expression exp, boolean desc) {
        super(exp.pt);
        // The setter goes through setChild, so the expression is stored via replaceChild as child
        // slot 0 rather than assigned directly.
        this.setExpression(exp);
        this.desc = desc;
    }

    OrderByExpression(Expression exp, boolean desc, Boolean nullFirst) {
        super(exp.pt);
        this.setExpression(exp);
        this.desc = desc;
        this.nullFirst = nullFirst;
    }

    OrderByExpression(ParseTreeInfo pt, Expression exp, boolean desc) {
        super(exp.pt);
        this.setExpression(exp);
        this.desc = desc;
    }

    OrderByExpression(ParseTreeInfo pt, Expression exp, boolean desc, Boolean nullFirst) {
        super(exp.pt);
        this.setExpression(exp);
        this.desc = desc;
        this.nullFirst = nullFirst;
    }

    public Expression getExpression() {
        return this.exp;
    }

    public void setExpression(Expression exp) {
        setChild(0, exp);
    }

    public boolean isDesc() {
        return this.desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public Boolean isNullFirst() {
        return nullFirst;
    }

    /**
     * Slot 0 is the sort expression; any other id is handed to the superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                exp = replaceChild(id, exp, child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            OrderByExpression that = (OrderByExpression) o;
            // nullFirst is not compared, so two keys that differ only in null ordering are equal.
            if (this.desc != that.desc) {
                return false;
            } else {
                return this.exp.equals(that.exp);
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        new ArrayList<>().hashCode();
        // Example: a DESC key hashes to 31 * exp.hashCode() + 1, an ASC key to 31 *
        // exp.hashCode().
        int result = this.exp.hashCode();
        result = 31 * result + (this.desc ? 1 : 0);
        return result;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    public String toString() {
        // Always prints an explicit ASC or DESC and never the null ordering.
        return this.exp.toString() + (desc ? " DESC" : " ASC");
    }
}
