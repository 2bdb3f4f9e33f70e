/*
 * Syntax node for one named branch of a WITH clause, kept as a function definition in child slot
 * 0. The name and the plain query are both read from that definition. toString prints either a
 * parameterised header with an optional RETURNS part or, for a parameterless single assignment,
 * just the parenthesised right-hand side. Equality and hashing depend only on the definition.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public final class WithAsClause extends SyntaxTreeNode {
  private FunctionDefinition functionDefinition;

  WithAsClause(ParseTreeInfo pt, FunctionDefinition functionDefinition) {
    super(pt);
    setFunctionDefinition(functionDefinition);
  }

  public FunctionDefinition getFunctionDefinition() {
    return functionDefinition;
  }

  /**
   * Returns the query only when the body is exactly one assignment, whose right-hand side is that
   * query; any other body, such as two statements, yields null.
   */
  public Expression getPlanQuery() {
    SyntaxTreeNodeList<Statement > statements = functionDefinition.getBody().getStatements();
    if (statements.size() == 1 && statements.get(0) instanceof AssignmentStatement) {
      return ((AssignmentStatement) statements.get(0)).getRHS();
    }
    return null;
  }

  public Identifier getName() {
    return functionDefinition.getName().getName();
  }

  /**
   * Goes through setChild, so the definition is stored in slot 0 by replaceChild rather than
   * assigned directly.
   */
  public void setFunctionDefinition(FunctionDefinition functionDefinition) {
    this.setChild(0, functionDefinition);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.functionDefinition = replaceChild(id, this.functionDefinition, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    return toString(buf).toString();
  }

  StringBuilder toString(StringBuilder buf) {
    buf.append(functionDefinition.getName());
    // Null parameters mark a branch without a parameter list, while an empty list still prints as
    // name().
    if (functionDefinition.getParameters() != null) {
      buf.append("(");
      appendList(buf, functionDefinition.getParameters(), ", ");
      buf.append(")");
      if (functionDefinition.getReturnVariable() != null &&
          functionDefinition.getReturnType() != null) {
        buf.append(" RETURNS ")
            .append(functionDefinition.getReturnVariable())
            .append(" ")
            .append(functionDefinition.getReturnType());
      }
    }

    buf.append(" AS ");
    // The short form, such as t AS (SELECT ...), is printed only when there are no parameters;
    // otherwise the whole body is printed.
    if (functionDefinition.getParameters() == null &&
        functionDefinition.getBody().getStatements().size() == 1) {
      Statement statement = functionDefinition.getBody().getStatements().get(0);
      if (statement instanceof AssignmentStatement) {
        return buf.append("(").append(((AssignmentStatement) statement).getRHS()).append(")");
      }
    }
    return buf.append(functionDefinition.getBody());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    WithAsClause that = (WithAsClause) o;
    return Objects.equals(functionDefinition, that.functionDefinition);
  }

  @Override
  public int hashCode() {
    return Objects.hash(functionDefinition);
  }
}
