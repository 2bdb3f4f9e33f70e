/*
 * Syntax-tree node for ALTER VIEW ... RENAME TO. The view being renamed sits in slot 0 and the new
 * identifier in child slot 1. Both the constructor and setToName go through setChild.
 */
package com.aliyun.odps.compiler;

public final class AlterViewRename extends AlterViewStatement {

  private Identifier toName;

  public AlterViewRename(ParseTreeInfo pt, QualifiedName from, Identifier to) {
    super(pt, from);
    setToName(to);
  }

  public Identifier getToName() {
    return toName;
  }

  public void setToName(Identifier to) {
    setChild(1, to);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        this.toName = replaceChild(id, this.toName, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) { return v.visit(this, p); }

  @Override
  public String toString() {
    return super.toString() + " RENAME TO " + this.toName + ";";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AlterViewRename that = (AlterViewRename) o;
    return toName.equals(that.toName);
  }

  @Override
  public int hashCode() {
    return toName.hashCode();
  }
}
