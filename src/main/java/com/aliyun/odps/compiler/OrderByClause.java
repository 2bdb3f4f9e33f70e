/*
 * Syntax node for an ORDER column list. It passes the "ORDER" keyword and its columns to the
 * shared column-clause base and keeps a flag recording whether the clause is used in a window
 * context.
 */
package com.aliyun.odps.compiler;

public class OrderByClause extends AbstractColumnsClause<OrderByExpression> {
    private boolean window;

    public OrderByClause(ParseTreeInfo pt, SyntaxTreeNodeList<OrderByExpression> columns, boolean window) {
        super(pt, "ORDER", columns);
        this.window = window;
    }

    boolean isWindow() {
        return window;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }
}
