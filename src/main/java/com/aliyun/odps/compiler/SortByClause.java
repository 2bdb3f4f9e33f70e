/*
 * Represents a SORT BY clause by passing the keyword "SORT" and its order expressions to
 * AbstractColumnsClause, adding only visitor dispatch.
 */
package com.aliyun.odps.compiler;

public class SortByClause extends AbstractColumnsClause<OrderByExpression> {

    public SortByClause(ParseTreeInfo pt, SyntaxTreeNodeList<OrderByExpression> columns) {
        super(pt, "SORT", columns);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }
}
