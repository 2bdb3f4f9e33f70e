/*
 * Wraps one fixed primitive type and has no child slots. Equality, hashing and both toString forms
 * depend on that type alone.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.AbstractPrimitiveType;

/**
 * A type spelled by a single keyword, such as BIGINT or STRING; it has no children.
 */
public class PrimitiveTypeDeclaration extends TypeDeclaration {
  private final AbstractPrimitiveType type;

  public PrimitiveTypeDeclaration(ParseTreeInfo pt, AbstractPrimitiveType type) {
    super(pt);
    assert type != null;
    this.type = type;
  }

  public AbstractPrimitiveType type() {
    return type;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return type.equals(((PrimitiveTypeDeclaration) o).type);
  }

  @Override
  public int hashCode() {
    return type.hashCode();
  }

  public StringBuilder toString(StringBuilder buf) {
    // This name is also what CastFunction prints after AS and compares in its equals.
    return buf.append(type.getName());
  }

  @Override
  public String toString() {
    return type.getName();
  }
}
