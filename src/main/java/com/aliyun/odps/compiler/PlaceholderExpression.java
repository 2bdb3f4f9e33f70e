package com.aliyun.odps.compiler;

/**
 * A named stand-in for a value supplied later, for example a column produced by another task.
 * It has no children and no constant value.
 */
public class PlaceholderExpression extends Factor {
  final String name;

  public PlaceholderExpression(ParseTreeInfo pt, String name) {
    super(pt);
    // equals, hashCode and toString all dereference name, so it must not be null.
    assert name != null;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Only the name counts, so two placeholders with one name are equal wherever they sit in the
    // tree.
    return name.equals(((PlaceholderExpression) o).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
