/*
 * Syntax node for [NOT] EXISTS over a subquery. It holds the subquery as child slot 0 plus a
 * negation flag, prints itself back as SQL and compares by value.
 */
package com.aliyun.odps.compiler;

public final class ExistsExpression extends Factor {
  private SubQuery subQuery;
  private boolean not;

  ExistsExpression(ParseTreeInfo pt, SubQuery subQuery, boolean not) {
    super(pt);
    setSubQuery(subQuery);
    this.not = not;
  }

  public SubQuery getSubQuery() {
    return subQuery;
  }

  public void setSubQuery(SubQuery subQuery) {
    setChild(0, subQuery);
  }

  public boolean isNot() {
    return not;
  }

  public void setNot(boolean not) {
    this.not = not;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        subQuery = replaceChild(id, subQuery, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Appends into the caller's buffer so that enclosing expressions can build their text in one
   * builder. For example, not=true gives "NOT EXISTS " followed by the subquery's text.
   */
  public StringBuilder toString(StringBuilder buf) {
    if (not) {
      buf.append("NOT ");
    }
    return buf.append("EXISTS ").append(subQuery);
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ExistsExpression that = (ExistsExpression) o;

    if (not != that.not) return false;
    // Equality and hashCode both use the subquery and the flag, and a null subquery throws
    // NullPointerException both here and in hashCode.
    return subQuery.equals(that.subQuery);
  }

  @Override
  public int hashCode() {
    int result = subQuery.hashCode();
    result = 31 * result + (not ? 1 : 0);
    return result;
  }
}
