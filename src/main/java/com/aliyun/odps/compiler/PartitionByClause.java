/*
 * A PARTITION BY clause node: a list of expression columns passed to the shared columns-clause
 * base with the keyword PARTITION, plus visitor dispatch.
 */
package com.aliyun.odps.compiler;

public class PartitionByClause extends AbstractColumnsClause<Expression> {

    public PartitionByClause(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> columns) {
        super(pt, "PARTITION", columns);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }
}
