/*
 * Wraps a Variable node as an operand. The constructor, the setter and setChild all route the
 * variable through slot 0, so replaceChild keeps it linked as this node's child. Equality and
 * hashing defer to the variable, so operands naming the same variable in any letter case are equal
 * and hash alike.
 */
package com.aliyun.odps.compiler;

/**
 * A script variable used as a scalar operand. Slot 0 holds the variable.
 */
public class VariableFactor extends Factor {
  private Variable variable;

  public VariableFactor(ParseTreeInfo pt, Variable variable) {
    super(pt);
    assert variable != null;
    setVariable(variable);
  }

  public Variable getVariable() {
    return variable;
  }

  public void setVariable(Variable variable) {
    setChild(0, variable);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        // Slot 0 is the only slot this class keeps; any other id goes to the parent class.
        variable = replaceChild(id, variable, child);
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
    return variable.equals(((VariableFactor) o).variable);
  }

  @Override
  public int hashCode() {
    return variable.hashCode();
  }

  public StringBuilder toString(StringBuilder buf) {
    return variable.toString(buf);
  }

  @Override
  public String toString() {
    return variable.toString();
  }
}
