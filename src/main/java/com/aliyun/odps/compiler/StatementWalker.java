/*
 * Walks a statement tree and calls statement for each leaf statement. It descends into compound
 * blocks, both if branches and loop bodies, and skips empty and non-statement nodes.
 */
package com.aliyun.odps.compiler;

abstract class StatementWalker extends TreeScanner<Void, Void> {

  void walk(CompoundStatement stmts) {
    scan(stmts, null);
  }

  @Override
  public Void visit(IfStatement t, Void aVoid) {
    Void r = scan(t.getTrueStatement(), aVoid);
    return scanAndReduce(t.getFalseStatement(), aVoid, r);
  }

  @Override
  public Void scan(SyntaxTreeNode t, Void v) {
    if (t == null) {
      return null;
    }

    if (!(t instanceof Statement)) {
      return null;
    }

    if (t instanceof CompoundStatement) {
      for (Statement stmt : ((CompoundStatement) t).getStatements()) {
        scan(stmt, null);
      }
    } else if (t instanceof IfStatement) {
      // Dispatches to visit(IfStatement), which scans both branches; if and loop conditions are
      // never passed to statement.
      super.scan(t, null);
    } else if (t instanceof LoopStatement) {
      scan(((LoopStatement) t).getBody(), null);
    } else if (t instanceof EmptyStatement) {
    } else {
      statement((Statement) t);
    }

    return null;
  }

  abstract void statement(Statement stmt);

}
