/*
 * Represents a BEGIN ... END block as a syntax tree node that holds one statement list in child
 * slot 0. The constructors, setStatements and setChild all pass that list through replaceChild.
 * Visitors reach the node through accept, and equality and hashing depend only on the statement
 * list.
 */
package com.aliyun.odps.compiler;

/**
 * 复合语句
 */
public class CompoundStatement extends Statement {

  private SyntaxTreeNodeList<Statement> stmts;

  CompoundStatement(ParseTreeInfo parseTreeInfo) {
    this(parseTreeInfo, new SyntaxTreeNodeList<Statement>());
  }

  CompoundStatement(ParseTreeInfo parseTreeInfo, SyntaxTreeNodeList<Statement> stmts) {
    super(parseTreeInfo);
    // The non-null check runs only when assertions are enabled, yet toString, equals and hashCode
    // all dereference stmts without a check.
    assert (stmts != null);
    setStatements(stmts);
  }

  
  public SyntaxTreeNodeList<Statement> getStatements() {
    return stmts;
  }

  public void setStatements(SyntaxTreeNodeList<Statement> stmts) {
    setChild(0, stmts);
  }

  @Override
  @SuppressWarnings("unchecked")
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        // The cast checks only that the child is a SyntaxTreeNodeList, not the element type; any
        // id other than 0 is handed to the superclass.
        stmts = replaceChild(id, stmts, (SyntaxTreeNodeList<Statement>)child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  public Category getCategory() {
    return Category.CONTROL;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Each statement goes on its own line, indented two spaces, so two statements s1 and s2 give
   * "BEGIN\n  s1\n  s2\nEND\n".
   */
  public StringBuilder toString(StringBuilder buf) {
    buf.append("BEGIN\n");

    for (SyntaxTreeNode stmt : stmts) {
      buf.append("  ").append(stmt.toString()).append('\n');
    }
    return buf.append("END\n");
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CompoundStatement that = (CompoundStatement) o;
    // Only the statement lists are compared, so the parse tree info plays no part in equality.
    return stmts.equals(that.stmts);
  }

  @Override
  public int hashCode() {
    return stmts.hashCode();
  }
}
