/*
 * Represents a CHAR type whose length node is child 0, set through setChild so the field and slot
 * stay paired. Printing, equality and hashing depend only on that length.
 */
package com.aliyun.odps.compiler;

/**
 * AST node for CHAR(n); the length is required and printed from its value, e.g. CHAR(10).
 */
public class CharTypeDeclaration extends TypeDeclaration {

  private BigintLiteral length;

  CharTypeDeclaration(ParseTreeInfo pt, BigintLiteral length) {
    super(pt);
    assert length != null;
    setLength(length);
  }

  public BigintLiteral getLength() {
    return length;
  }

  public void setLength(BigintLiteral length) {
    setChild(0, length);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        length = replaceChild(id, length, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  public StringBuilder toString(StringBuilder buf) {
    // Appends the literal's value rather than the node, so a length of 10 prints as CHAR(10).
    return buf.append("CHAR(").append(length.value()).append(')');
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Only the length decides equality, so two CHAR(10) nodes from different places in a script
    // are equal.
    return length.equals(((CharTypeDeclaration) o).length);
  }

  @Override
  public int hashCode() {
    return length.hashCode();
  }
}
