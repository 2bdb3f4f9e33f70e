/*
 * One level of nested IF scope: its statement, current stage, and enclosing scope.
 */
package com.aliyun.odps.compiler;

public class IfStatementScope {
  IfStatement ast;
  Stage stage;
  IfStatementScope outerScope;

  public IfStatementScope(IfStatementScope outerScope) {
    this.outerScope = outerScope;
  }

  enum Stage {
    CONDITION, TRUEBRANCH, FALSEBRANCH
  }
}
