/*
 * Subclasses read the symbols field while scanning. An untagged node leaves the enclosing table in
 * place, and setSymbols writes the tag that scan picks up when that node is entered.
 */
package com.aliyun.odps.compiler;

/**
 * 扫描时维护当前作用域的符号表（取自节点的 symbols 标签），离开该节点后恢复
 */
class TreeScannerWithSymbols<R, P> extends TreeScanner<R, P> {

  SymbolTable symbols;

  @Override
  protected R scan(SyntaxTreeNode t, P p) {
    if (t == null) {
      return null;
    }

    SymbolTable cur = symbols(t);
    // prev stays null for untagged nodes, so the finally block leaves symbols untouched.
    SymbolTable prev = null;
    if (cur != null) {
      prev = symbols;
      symbols = cur;
    }
    R result;
    try {
      result = super.scan(t, p);
    } finally {
      if (prev != null) {
        symbols = prev;
      }
    }
    return result;
  }

  protected static SymbolTable symbols(SyntaxTreeNode t) {
    return (SymbolTable) t.getTag("symbols");
  }

  protected static void setSymbols(SyntaxTreeNode t, SymbolTable syms) {
    t.setTag("symbols", syms);
  }
}
