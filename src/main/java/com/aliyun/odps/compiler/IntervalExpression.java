/*
 * Wraps an expression together with either a month factor or a second factor. The wrapped
 * expression sits in child slot 0, and the factors are fixed at construction. toString picks the
 * unit by which factor is set. equals and hashCode compare the expression and both factors
 * null-safely.
 */
package com.aliyun.odps.compiler;

public class IntervalExpression extends Expression {
    private Expression expr;
    private final Integer monthFactor;
    private final Integer secondFactor;

    IntervalExpression(ParseTreeInfo pt, Expression expr, Integer monthFactor, Integer secondFactor) {
        super(pt);
        setExpr(expr);
        this.monthFactor = monthFactor;
        this.secondFactor = secondFactor;
    }

    /**
     * Private, so outside this class the child is replaced only through setChild with slot 0.
     */
    private void setExpr(Expression expr) {
        setChild(0, expr);
    }

    public Expression getExpr() {
        return expr;
    }

    public Integer getMonthFactor() {
        return monthFactor;
    }

    public Integer getSecondFactor() {
        return secondFactor;
    }


    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch(id) {
        case 0 :
            this.expr = replaceChild(0, this.expr, child);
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
    public String toString() {
        // A non-null month factor wins; otherwise the second factor is printed, even if it is
        // null. Example: expression n with month factor 12 gives "INTERVAL (n) * 12 MONTHS", and
        // with only second factor 60 gives "INTERVAL (n) * 60 SECONDS".
        if (monthFactor != null) {
            return "INTERVAL (" + expr + ") * " + monthFactor + " MONTHS";
        } else {
            return "INTERVAL (" + expr + ") * " + secondFactor + " SECONDS";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntervalExpression that = (IntervalExpression) o;

        if (expr != null ? !expr.equals(that.expr) : that.expr != null) return false;
        if (monthFactor != null ? !monthFactor.equals(that.monthFactor) : that.monthFactor != null) return false;
        return secondFactor != null ? secondFactor.equals(that.secondFactor) : that.secondFactor == null;

    }

    @Override
    public int hashCode() {
        int result = expr != null ? expr.hashCode() : 0;
        result = 31 * result + (monthFactor != null ? monthFactor.hashCode() : 0);
        result = 31 * result + (secondFactor != null ? secondFactor.hashCode() : 0);
        return result;
    }
}
