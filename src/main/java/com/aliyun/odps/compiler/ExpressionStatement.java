/*
 * Represents a statement made of one expression, held as child 0; it always reports the DML
 * category and prints the expression followed by ';'.
 */
package com.aliyun.odps.compiler;

public final class ExpressionStatement extends Statement {
    private Expression expression;

    ExpressionStatement(Expression exp) {
        super(exp.pt);
        assert exp != null;
        setExpression(exp);
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        setChild(0, expression);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                expression = replaceChild(id, expression, child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    @Override
    public Statement.Category getCategory() {
        return Statement.Category.DML;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends to the caller's buffer and returns it, so calls can be chained.
     */
    public StringBuilder toString(StringBuilder buf) {
        return buf.append(expression.toString()).append(';');
    }
}
