package com.aliyun.odps.compiler;

/**
 * A script variable such as {@code @a}. Variables are matched by name, ignoring case, so two
 * nodes naming the same variable are equal. A constant variable may not be assigned again.
 */
public class Variable extends SyntaxTreeNode {
  String name;
  boolean isConstant;

  /**
   * Takes the name from the parsed text.
   */
  Variable(ParseTreeInfo pt) {
    // A variable read from the parsed text is never constant.
    this(pt, pt.text(), false);
  }

  public Variable(ParseTreeInfo pt, String name, boolean isConstant) {
    super(pt);
    assert name != null;
    this.name = name;
    this.isConstant = isConstant;
  }

  public String getName() {
    return name;
  }

  public boolean isConstant() {
    return isConstant;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Case is ignored, so @A and @a name the same variable.
    return name.equalsIgnoreCase(((Variable) o).name);
  }

  @Override
  public int hashCode() {
    // Lowercasing the name keeps names that differ only in case on the same hash, in line with
    // equals.
    return name.toLowerCase().hashCode();
  }

  public StringBuilder toString(StringBuilder buf) {
    return buf.append(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
