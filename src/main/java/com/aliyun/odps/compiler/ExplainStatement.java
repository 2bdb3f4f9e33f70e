/*
 * EXPLAIN wrapper around another statement, which it stores as child slot 0, together with an
 * option that selects plain, extended or formatted output.
 */
package com.aliyun.odps.compiler;

public class ExplainStatement extends Statement {
  private Statement execStatement;
  private ExplainOption explainOption;

  public ExplainStatement(ParseTreeInfo pt, Statement stmt, ExplainOption explainOption) {
    super(pt);
    setExecStatement(stmt);
    this.explainOption = explainOption;
  }

  public Statement getExecStatement() {
    return execStatement;
  }

  public void setExecStatement(Statement execStatement) {
    this.setChild(0, execStatement);
  }

  public ExplainOption getExplainOption() {
    return explainOption;
  }

  public void setExplainOption(ExplainOption explainOption) {
    this.explainOption = explainOption;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        execStatement = replaceChild(id, execStatement, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder ret = new StringBuilder();

    ret.append("EXPLAIN");
    // NONE adds no word, so the output is "EXPLAIN " followed by the statement. EXTENDED gives
    // "EXPLAIN EXTENDED " followed by the statement, using the enum constant's name.
    if (explainOption != ExplainOption.NONE) {
      ret.append(' ').append(explainOption.toString());
    }
    ret.append(' ').append(execStatement);

    return ret.toString();
  }

  /**
   * Package-private, so only code in this package can name an option.
   */
  enum ExplainOption {
    NONE, EXTENDED, FORMATTED
  }
}
