/*
 * Holds a CAST's operand and target type as children 0 and 1, assigning each field from
 * replaceChild's result in setChild so field and slot stay paired. accept hands the node to the
 * visitor's CastFunction overload.
 */
package com.aliyun.odps.compiler;

/**
 * CAST(expression AS type). Slot 0 is the expression and slot 1 the target type declaration.
 */
public class CastFunction extends Factor {
  private Expression expression;
  private TypeDeclaration typeDeclaration;

  public CastFunction(ParseTreeInfo pt, Expression expression, TypeDeclaration typeDeclaration) {
    super(pt);
    assert expression != null && typeDeclaration != null;
    setExpression(expression);
    setTypeDeclaration(typeDeclaration);
  }

  public Expression getExpression() {
    return expression;
  }

  public void setExpression(Expression expression) {
    setChild(0, expression);
  }

  public TypeDeclaration getTypeDeclaration() {
    return typeDeclaration;
  }

  public void setTypeDeclaration(TypeDeclaration typeDeclaration) {
    setChild(1, typeDeclaration);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        expression = replaceChild(id, expression, child);
        break;
      case 1:
        typeDeclaration = replaceChild(id, typeDeclaration, child);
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
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CastFunction that = (CastFunction) o;
    // Type declarations are compared by their printed text, so two nodes that both print as the
    // same type count as equal; both fields must be non-null here.
    return expression.equals(that.expression)
        && typeDeclaration.toString().equals(that.typeDeclaration.toString());
  }

  @Override
  public int hashCode() {
    // Hashes the type's printed text, matching what equals compares.
    return 31 * expression.hashCode() + typeDeclaration.toString().hashCode();
  }

  public StringBuilder toString(StringBuilder buf) {
    return buf.append("CAST(").append(expression).append(" AS ").append(typeDeclaration).append(')');
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
