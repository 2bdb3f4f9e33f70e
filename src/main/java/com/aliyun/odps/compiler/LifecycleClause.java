/*
 * Syntax node holding a single BigintLiteral day count as child 0; toString prints "LIFECYCLE" and
 * the count, and equality and hash depend only on that count.
 */
package com.aliyun.odps.compiler;

public class LifecycleClause extends SyntaxTreeNode {

  private BigintLiteral lifecycleDays;

  LifecycleClause(ParseTreeInfo pt, BigintLiteral lifecycleDays) {
    super(pt);
    // equals, hashCode and toString all dereference lifecycleDays, so they rely on this non-null
    // precondition.
    assert lifecycleDays != null;
    setLifecycleDays(lifecycleDays);
  }

  public BigintLiteral getLifecycleDays() {
    return lifecycleDays;
  }

  public void setLifecycleDays(BigintLiteral lifecycleDays) {
    setChild(0, lifecycleDays);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        lifecycleDays = replaceChild(id, lifecycleDays, child);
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
  public String toString() {
    // intValue narrows the literal's value, so a value of 30 prints "LIFECYCLE 30".
    return "LIFECYCLE " + lifecycleDays.value().intValue();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    LifecycleClause that = (LifecycleClause) o;

    return lifecycleDays.equals(that.lifecycleDays);
  }

  @Override
  public int hashCode() {
    return lifecycleDays.hashCode();
  }
}
