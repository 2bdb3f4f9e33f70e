/*
 * Syntax node with a required limit expression as child 0 and an optional offset as child 1, both
 * stored through setChild and replaceChild. toString gives "LIMIT x" and adds " OFFSET y" only
 * when an offset exists, so limit 10 with offset 5 prints "LIMIT 10 OFFSET 5". Equality compares
 * both children null-safely.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public final class LimitClause extends SyntaxTreeNode {
  private Expression limit;
  private Expression offset;

  LimitClause(ParseTreeInfo pt, Expression limit, Expression offset) {
    super(pt);
    // Only the limit is required; a null offset simply drops the OFFSET part.
    assert limit != null;
    setLimit(limit);
    setOffset(offset);
  }

  public Expression getLimit() {
    return limit;
  }

  public Expression getOffset() {
    return offset;
  }

  public void setLimit(Expression limit) {
    setChild(0, limit);
  }

  public void setOffset(Expression offset) {
    setChild(1, offset);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        limit = replaceChild(id, limit, child);
        break;

      case 1:
        offset = replaceChild(id, offset, child);
        break;

      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    return "LIMIT " + limit + (offset == null ? "" : " OFFSET " + offset);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LimitClause that = (LimitClause) o;
    return Objects.equals(limit, that.limit) && Objects.equals(offset, that.offset);
  }

  @Override
  public int hashCode() {
    return Objects.hash(limit, offset);
  }
}
