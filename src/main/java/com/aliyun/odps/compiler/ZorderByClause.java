/*
 * Column-list clause for ZORDER BY, labelled ZORDER and dispatched to its matching visitor
 * overload.
 */
package com.aliyun.odps.compiler;

public class ZorderByClause extends AbstractColumnsClause<Expression> {
  ZorderByClause(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> columns) {
    super(pt, "ZORDER", columns);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
