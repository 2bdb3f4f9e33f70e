/*
 * An expression node that wraps a subquery used as a single value. The subquery sits in child slot
 * 0 and is replaced through replaceChild. equals, hashCode and toString all defer to the wrapped
 * subquery.
 */
package com.aliyun.odps.compiler;

public final class ScalarSubQuery extends Expression {

  private SubQuery subQuery;

  ScalarSubQuery(ParseTreeInfo pt, SubQuery subQuery) {
    super(pt);
    // The subquery must be non-null, because equals, hashCode and toString dereference it without
    // a check.
    assert null != subQuery;
    this.setSubQuery(subQuery);
  }

  public SubQuery getSubQuery() {
    return subQuery;
  }

  public void setSubQuery(SubQuery subQuery) {
    this.setChild(0, subQuery);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        subQuery = replaceChild(id, subQuery, child);
        break;
      default:
        // Ids other than 0 go to the superclass.
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (null == o || getClass() != o.getClass()) {
      return false;
    }

    ScalarSubQuery that = (ScalarSubQuery) o;

    return subQuery.equals(that.subQuery);

  }

  @Override
  public int hashCode() {
    return subQuery.hashCode();
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  public StringBuilder toString(StringBuilder buf) {
    return subQuery.toString(buf);
  }

}
