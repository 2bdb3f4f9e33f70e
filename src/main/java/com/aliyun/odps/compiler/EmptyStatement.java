package com.aliyun.odps.compiler;

/**
 * A statement that does nothing: a lone semicolon, or the place of a statement that was removed.
 * Code generation skips it.
 */
public class EmptyStatement extends Statement {

  EmptyStatement(ParseTreeInfo pt) {
    super(pt);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // Printed as a bare semicolon so a printed script keeps its statement separators.
    return ";";
  }
}
