/*
 * Represents a WHERE or HAVING clause: one condition expression in child slot 0, plus a flag that
 * picks the keyword it prints with. The flag is a plain field, not a child node, so setHaving does
 * not go through setChild. Equality and hashing include the flag, so a WHERE and a HAVING over the
 * same condition are not equal.
 */
package com.aliyun.odps.compiler;

public class Filter extends TableExpression {
    private Expression exp;
    private boolean having;

    Filter(ParseTreeInfo pt, Expression exp, boolean having) {
        super(pt);
        this.setExpression(exp);
        this.having = having;
    }

    public Expression getExpression() {
        return exp;
    }

    public void setExpression(Expression exp) {
        this.setChild(0, exp);
    }

    public boolean isHaving() {
        return having;
    }

    public void setHaving(boolean having) {
        this.having = having;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.exp = this.replaceChild(id, exp, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    public StringBuilder toString(StringBuilder buf) {
        // The flag picks the keyword: with having false and a condition printing as a > 1, this
        // yields WHERE a > 1.
        return buf.append(this.having ? "HAVING " : "WHERE ").append(this.exp);
    }

    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Filter filter = (Filter) o;
        if (having != filter.having) {
            return false;
        }
        return exp.equals(filter.exp);
    }

    public int hashCode() {
        int result = exp.hashCode();
        result = 31 * result + (having ? 1 : 0);
        return result;
    }
}
