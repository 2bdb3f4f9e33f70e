/*
 * Syntax tree node for a CLUSTER BY column list, passing the keyword and columns to
 * AbstractColumnsClause and routing visitors through accept.
 */
package com.aliyun.odps.compiler;

public class
ClusterByClause extends AbstractColumnsClause<Expression> {

    ClusterByClause(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> columns) {
        super(pt, "CLUSTER", columns);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }
}
