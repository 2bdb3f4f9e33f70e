/*
 * Models `value [NOT] IN (subquery)` as a syntax tree node. The tested expression sits in child
 * slot 0 and the subquery in slot 1, and both are assigned only through setChild. The negation
 * flag is a plain field outside the child slots, yet equals, hashCode and toString all take it
 * into account.
 */
package com.aliyun.odps.compiler;

/**
 * {@code in subquery的语法结构 value in (subQuery)}
 *
 */
public class InSubQuery extends Factor
{
  InSubQuery(ParseTreeInfo pt, Expression value, SubQuery subQuery, boolean not) {
    super(pt);
    assert(value != null);
    assert(subQuery != null);
    setValue(value);
    setSubQuery(subQuery);
    // The NOT flag is set directly rather than through setChild, because it is not a child node.
    this.not = not;
  }

  private Expression value;
  public Expression getValue() {
    return value;
  }
  public void setValue(Expression value) {
    setChild(0, value);
  }

  private boolean not;
  public boolean isNot() {
    return not;
  }
  public void setNot(boolean not) {
    this.not = not;
  }

  private SubQuery subQuery;
  public SubQuery getSubQuery() {
    return subQuery;
  }
  public void setSubQuery(SubQuery subQuery) {
    setChild(1, subQuery);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch(id) {
      case 0:
        this.value = replaceChild(id, this.value, child);
        break;
      case 1:
        this.subQuery = replaceChild(id, this.subQuery, child);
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
   * Prints the value, then " NOT" only when negated, then " IN " and the subquery's own text, e.g.
   * "x NOT IN " followed by the subquery.
   */
  public StringBuilder toString(StringBuilder buf) {
    buf.append(value);
    if (not) {
      buf.append(" NOT");
    }
    return buf.append(" IN ").append(subQuery);
  }
  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  @SuppressWarnings("SimplifiableIfStatement")
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    InSubQuery that = (InSubQuery) o;

    // Two nodes that differ only in negation are unequal, so `x IN (q)` and `x NOT IN (q)` never
    // compare equal.
    if (not != that.not) return false;
    if (!value.equals(that.value)) return false;
    return subQuery.equals(that.subQuery);

  }

  @Override
  public int hashCode() {
    // Folds value, subquery and the NOT flag (as 1 or 0) into the hash with multiplier 31,
    // covering the same three fields as equals.
    int result = value.hashCode();
    result = 31 * result + subQuery.hashCode();
    result = 31 * result + (not ? 1 : 0);
    return result;
  }
}
