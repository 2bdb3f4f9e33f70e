/*
 * Holds a parenthesized query as a tree node and keeps the cached query field in step with the
 * node's child slot. Every write, including the constructor's, goes through setChild, so replacing
 * the query also relinks parents. Equality, hashing and printing all defer to the wrapped query.
 */
package com.aliyun.odps.compiler;

/**
 * A query in parentheses used as a table or as an operand (IN, EXISTS, scalar sub-query).
 * Slot 0 holds the query.
 */
public class SubQuery extends TableExpression {
  private TableExpression query;

  SubQuery(ParseTreeInfo pt, TableExpression query) {
    super(pt);
    // A sub-query without a query is rejected when assertions are enabled; equals, hashCode and
    // toString dereference the query without a null check.
    assert query != null;
    setQuery(query);
  }

  public TableExpression getQuery() {
    return query;
  }

  public void setQuery(TableExpression query) {
    setChild(0, query);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        // The field takes whatever replaceChild returns, so the cached query and the tree slot
        // change together; other ids fall through to the superclass.
        query = replaceChild(id, query, child);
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
    // Only the inner queries are compared, so two sub-queries at different source positions
    // holding equal queries are equal.
    return query.equals(((SubQuery) o).query);
  }

  @Override
  public int hashCode() {
    return query.hashCode();
  }

  public StringBuilder toString(StringBuilder buf) {
    return buf.append('(').append(query).append(')');
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
