/*
 * Expression wrapping a FunctionDefinition, with equality and hash depending only on that
 * definition. toString renders FUNCTION with its parameters and an optional RETURNS clause, then
 * either the short AS form or the full body.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class LambdaExpression extends Expression {
  private final FunctionDefinition def;

  public LambdaExpression(ParseTreeInfo pt, FunctionDefinition def) {
    super(pt);
    this.def = def;
  }

  public FunctionDefinition getDef() {
    return def;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LambdaExpression that = (LambdaExpression) o;
    return Objects.equals(def, that.def);
  }

  @Override
  public int hashCode() {
    return Objects.hash(def);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(64);
    sb.append("FUNCTION (");
    if (def.getParameters() != null) {
      appendList(sb, def.getParameters(), ", ");
    }
    sb.append(")");

    if (def.getReturnVariable() != null) {
      sb.append(" RETURNS ").append(def.getReturnVariable());
      if (def.getReturnType() != null) {
        sb.append(" ").append(def.getReturnType());
      }
    }

    // The AS shorthand applies only when the body is exactly one assignment whose left side equals
    // the return variable; then only its right side follows AS, and otherwise the whole body
    // prints. The body must be non-null here.
    SyntaxTreeNodeList<Statement> defStmts = def.getBody().getStatements();
    if (
        defStmts.size() == 1
        && defStmts.get(0) instanceof AssignmentStatement
        && ((AssignmentStatement) (defStmts.get(0))).getLHS().equals(def.getReturnVariable())
    ) {
      sb.append(" AS ").append(((AssignmentStatement) (defStmts.get(0))).getRHS());
    } else {
      sb.append(" ").append(def.getBody());
    }

    return sb.toString();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
