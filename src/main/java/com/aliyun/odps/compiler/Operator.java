package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.operator.OperatorType;

/**
 * An operator token in an expression, such as + or AND. It keeps the precedence of its type so
 * printing can decide where parentheses are needed.
 */
public class Operator extends SyntaxTreeNode {
  final OperatorType type;
  final int precedence;

  public Operator(ParseTreeInfo pt, OperatorType type) {
    super(pt);
    assert type != null;
    this.type = type;
    // Read once from the type; both fields are final, so they always agree.
    this.precedence = type.getPrecedence();
  }

  public OperatorType type() {
    return type;
  }

  public int getPrecedence() {
    return precedence;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Equality and hash depend only on the operator type, not on the position in the source.
    return type == ((Operator) o).type;
  }

  @Override
  public int hashCode() {
    return type.hashCode();
  }

  /**
   * The operator's symbol, or its name for operators without one, e.g. "+" or "AND".
   */
  @Override
  public String toString() {
    // Printing relies on the precedence kept above to decide where parentheses go.
    return type.operatorText();
  }
}
