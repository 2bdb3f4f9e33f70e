/*
 * An IS NULL or IS NOT NULL test over one expression, which is stored in child slot 0, with the
 * negation kept as a mutable flag. The parse info is taken from the operand, so the operand must
 * be non-null at construction. equals and hashCode use both the operand and the flag.
 */
package com.aliyun.odps.compiler;

public class IsNull extends Factor{
    private Expression exp;

    private boolean isNot;

    public IsNull(Expression exp, boolean isNot) {
        super(exp.pt);
        setExpression(exp);
        this.isNot = isNot;
    }


    public Expression getExpression() {
        return exp;
    }

    public void setExpression(Expression exp) {
        setChild(0, exp);
    }

    public boolean isNot() {
        return isNot;
    }

    public void setNot(boolean not) {
        isNot = not;
    }


    /**
     * Slot 0 is the operand; other ids go to the superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch(id) {
        case 0 :
            this.exp = replaceChild(id, this.exp, child);
        break;
        default :
            super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IsNull isNull = (IsNull) o;

        if (isNot != isNull.isNot) return false;
        return exp.equals(isNull.exp);

    }

    @Override
    public int hashCode() {
        int result = exp.hashCode();
        result = 31 * result + (isNot ? 1 : 0);
        return result;
    }

    /**
     * The operand is always wrapped in parentheses; for example operand a with isNot true gives
     * "(a) IS NOT NULL".
     */
    public StringBuilder toString(StringBuilder buf) {
        buf.append('(').append(exp).append(") IS ");
        if (isNot) {
            buf.append("NOT ");
        }
        buf.append("NULL");
        return buf;
    }

    public String toString() {
        return toString(new StringBuilder()).toString();
    }
}
