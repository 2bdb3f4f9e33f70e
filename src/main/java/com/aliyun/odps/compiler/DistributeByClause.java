/*
 * Syntax node for a DISTRIBUTE BY clause holding its column expressions, with the keyword passed
 * to the shared columns-clause base.
 */
package com.aliyun.odps.compiler;

/**
 * DISTRIBUTE BY &lt;columns&gt;
 */
public class DistributeByClause extends AbstractColumnsClause<Expression> {

	DistributeByClause(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> columns) {
		super(pt, "DISTRIBUTE", columns);
	}

	@Override
	<R, P> R accept(TreeVisitor<R, P> v, P p) {
		return v.visit(this, p);
	}
}
