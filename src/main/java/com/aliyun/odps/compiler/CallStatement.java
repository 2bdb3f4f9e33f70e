/*
 * Wraps one function call as a statement. The call is the only child, in slot 0, and toString
 * prints it after CALL with a closing semicolon.
 */
package com.aliyun.odps.compiler;

/**
 * CALL f(args): runs a function for its effect. Slot 0 holds the call.
 */
public class CallStatement extends Statement {
  private FunctionCall functionCall;

  CallStatement(ParseTreeInfo pt, FunctionCall functionCall) {
    super(pt);
    setFunctionCall(functionCall);
  }

  public FunctionCall getFunctionCall() {
    return functionCall;
  }

  public void setFunctionCall(FunctionCall functionCall) {
    // Unlike the ALTER TABLE nodes, slot 0 holds the call, because this class does not extend
    // AlterTableStatement, which keeps 0 for the table.
    setChild(0, functionCall);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        functionCall = replaceChild(id, functionCall, child);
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
    // The call prints as FunctionCall's own text.
    return "CALL " + functionCall + ';';
  }
}
