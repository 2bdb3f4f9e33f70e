/*
 * Scans only the expressions of the current query level. SubQuery nodes are skipped as in
 * TreeNoSubQueryScanner, and at top level any expression that TreeExt flags as a sub-query join
 * key or an outer-table reference is dropped. For IN, EXISTS and scalar sub-queries and for
 * lambdas, the node's own operands are scanned first. Its body then goes to a nested scanner,
 * which hands back to this scanner only those flagged expressions, with inSubContext set so they
 * are no longer dropped.
 */
package com.aliyun.odps.compiler;

public class TreeCurrentQueryExpressionScanner<R, P> extends TreeNoSubQueryScanner<R, P> {

  private final TreeScanner<R, P> subQueryScanner = new TreeNoSubQueryScanner<R, P>() {
    @Override
    public R scan(SyntaxTreeNode t, P p) {
      if (t == null) {
        return null;
      }

      if (t instanceof Expression) {
        if (TreeExt.isSubQueryJoinKey((Expression) t) || TreeExt.isFromOuterTable((Expression) t)) {
          // preScan is checked here and again inside scan, so an override runs twice for each
          // forwarded expression.
          return TreeCurrentQueryExpressionScanner.this.preScan(t, p)
              ? TreeCurrentQueryExpressionScanner.this.scan(t, p) : null;
        }
      }

      return super.scan(t, p);
    }
  };

  protected boolean inSubContext;

  @Override
  public R visit(InSubQuery t, P p) {
    super.visit(t, p);

    // The flag is set after super.visit so the operands of this node itself are still filtered as
    // top-level. The finally block restores the prior value even when scanning throws, so nesting
    // keeps an outer true.
    boolean prior = inSubContext;
    inSubContext = true;

    try {
      // The sub-query scan's result is returned; the result of super.visit is discarded.
      return subQueryScanner.scan(t.getSubQuery().getQuery(), p);
    } finally {
      inSubContext = prior;
    }
  }

  @Override
  public R visit(ExistsExpression t, P p) {
    super.visit(t, p);

    boolean prior = inSubContext;
    inSubContext = true;

    try {
      return subQueryScanner.scan(t.getSubQuery().getQuery(), p);
    } finally {
      inSubContext = prior;
    }
  }

  @Override
  public R visit(ScalarSubQuery t, P p) {
    super.visit(t, p);

    boolean prior = inSubContext;
    inSubContext = true;

    try {
      return subQueryScanner.scan(t.getSubQuery().getQuery(), p);
    } finally {
      inSubContext = prior;
    }
  }

  @Override
  public R visit(LambdaExpression t, P p) {
    super.visit(t, p);

    boolean prior = inSubContext;
    inSubContext = true;

    try {
      return subQueryScanner.scan(t.getDef(), p);
    } finally {
      inSubContext = prior;
    }
  }

  @Override
  public R scan(SyntaxTreeNode t, P p) {
    if (t == null) {
      return null;
    }

    if (!inSubContext && t instanceof Expression) {
      if (TreeExt.isSubQueryJoinKey((Expression) t) || TreeExt.isFromOuterTable((Expression) t)) {
        return null;
      }
    }

    return preScan(t, p) ? super.scan(t, p) : null;
  }

  /**
   * Hook for subclasses: returning false skips the node and its subtree.
   */
  boolean preScan(SyntaxTreeNode t, P p) {
    return true;
  }
}
