/*
 * Syntax node holding the branches of a WITH clause as one list in child slot 0. toString joins
 * the branches, and equality compares the lists.
 */
package com.aliyun.odps.compiler;

/**
 * WITH 子句定义
 */
public final class WithClause extends SyntaxTreeNode {

  private SyntaxTreeNodeList<WithAsClause> branches;

  WithClause(ParseTreeInfo pt, SyntaxTreeNodeList<WithAsClause> branches) {
    super(pt);
    // A WITH clause must have at least one branch, but this is checked only when assertions are
    // enabled.
    assert branches != null && !branches.isEmpty();
    setBranches(branches);
  }

  /**
   * 获取所有 as 子句
   *
   * @return 所有子句列表
   */
  public SyntaxTreeNodeList<WithAsClause> getBranches() {
    return branches;
  }

  public void setBranches(SyntaxTreeNodeList<WithAsClause> branches) {
    this.setChild(0, branches);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.branches = replaceChild(id, this.branches, child);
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

  public StringBuilder toString(StringBuilder buf) {
    buf.append("WITH ");
    boolean first = true;
    // The separator goes before every branch but the first, giving WITH a AS (...), then a comma
    // and a newline, then b AS (...), with no trailing comma.
    for (WithAsClause branch : branches) {
      if (first) {
        first = false;
      } else {
        buf.append(",\n");
      }
      branch.toString(buf);
    }
    return buf;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WithClause that = (WithClause) o;

    return branches.equals(that.branches);
  }

  @Override
  public int hashCode() {
    return branches.hashCode();
  }
}
