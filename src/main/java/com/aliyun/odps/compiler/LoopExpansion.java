/*
 * Tree pass that unrolls each LOOP statement into a compound statement. For every value from the
 * lower to the upper bound, the compound statement holds an assignment of that value to a copy of
 * the loop variable, followed by a copy of the body. Visiting compound statements records the
 * enclosing scope, and each new loop scope is chained to it.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.PrimitiveTypes;

/**
 * 把LOOP语句展开成由赋值语句和循环体副本组成的复合语句
 */
public class LoopExpansion extends TreeScanner<Void, Void> {
  private SymbolTable currentSymbolTable;

  LoopExpansion() {
  }

  void expand(Script s) {
    scan(s, null);
  }

  @Override
  public Void visit(LoopStatement t, Void v) {
    // Scanning the children first expands nested loops before this body is copied.
    super.visit(t, v); // for nested loop

    Long lowerBound = (Long) TreeExt.value(t.getLowerBound());
    Long upperBound = (Long) TreeExt.value(t.getUpperBound());
    // When either bound has no known value, or the lower bound exceeds the upper, the loop becomes
    // an empty statement, e.g. bounds 5 and 2.
    if (lowerBound == null || upperBound == null || lowerBound > upperBound) {
      t.replaceBy(new EmptyStatement(t.pt));
      return null;
    }

    SyntaxTreeNodeList<Statement> stmts = new SyntaxTreeNodeList<>();
    SymbolTable newSymbols = new SymbolTable(currentSymbolTable);
    newSymbols.putIfAbsent(t.getLoopVariable());

    // The upper bound is included: bounds 0 and 3 give four copies, for i=0,1,2,3, and equal bounds
    // give one copy.
    for (long i = lowerBound; i <= upperBound; i++) {
      Variable loopVariable = TreeExt.clone(t.getLoopVariable());
      BigintLiteral rhs = new BigintLiteral(i);
      TreeExt.setType(rhs, PrimitiveTypes.BIGINT);
      stmts.add(new AssignmentStatement(loopVariable, null, rhs));

      Statement body = TreeExt.clone(t.getBody());

      // Each copy gets its own clone of the body's symbol table, re-parented to the loop scope, so
      // the copies never share one table.
      SymbolTable stmtSymbols = TreeExt.symbols(body);
      if (stmtSymbols != null) {
        SymbolTable newStmtSymbols = stmtSymbols.clone();
        TreeExt.setSymbols(body, newStmtSymbols);
        newStmtSymbols.outerScope = newSymbols;
      }
      stmts.add(body);
    }
    Statement expanded = new CompoundStatement(t.pt, stmts);
    TreeExt.setSymbols(expanded, newSymbols);
    t.replaceBy(expanded);
    return null;
  }

  @Override
  public Void visit(CompoundStatement t, Void v) {
    SymbolTable old = currentSymbolTable;
    currentSymbolTable = TreeExt.symbols(t);
    try {
      return super.visit(t, v);
    } finally {
      // Restored in finally so that later siblings see their own enclosing scope again, even if
      // the scan throws.
      currentSymbolTable = old;
    }
  }
}
