/*
 * Flags output columns that come straight from an operator's input. That covers every column of a
 * table scan, and each select column whose expression is a bare column reference found in that
 * operator's input set.
 */
package com.aliyun.odps.compiler;

import java.util.Iterator;
import java.util.Set;

class FromInputDirectly
  extends ColumnAnalysisScanner {

  @Override
  public Void visit(TableScanOp t, Void p) {
    super.visit(t, p);
    for (ColumnKey c : t.columns()) {
      add(t, c);
    }
    return null;
  }

  @Override
  public Void visit(SelectOp t, Void p) {
    super.visit(t, p);

    // Expressions and columns are paired by position, so there must be at least one expression per
    // column.
    Iterator<ExpressionColumnSpec> colSpecIt = t.expressions().iterator();
    for (ColumnInfo c : t.columns) {
      if (test(colSpecIt.next(), t)) {
        add(t, c);
      }
    }
    return null;
  }

  @Override
  boolean union(boolean l, boolean r) {
    return l && r;
  }

  @Override
  boolean test(SyntaxTreeNode exp, DataOp currentOp) {
    if (!(exp instanceof ExpressionColumnSpec)) {
      return false;
    }

    exp = ((ExpressionColumnSpec) exp).getExpression();
    if (exp instanceof ColumnVariableFactor) {
      Set<ColumnKey> input = input(currentOp);
      if (input.contains(TreeExt.colRef((ColumnVariableFactor) exp))) {
        return true;
      }
    }
    return false;
  }

}
