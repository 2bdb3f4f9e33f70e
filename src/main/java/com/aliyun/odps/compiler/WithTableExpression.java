/*
 * Table expression that pairs a WITH clause with the table expression it scopes, held in child
 * slots 0 and 1 through setChild. Both parts are required, both feed equals and hashCode, and they
 * are printed on separate lines.
 */
package com.aliyun.odps.compiler;

/**
 * 带有 WITH 的表达式
 */
public class WithTableExpression extends TableExpression {

  private WithClause with;
  private TableExpression expression;

  WithTableExpression(ParseTreeInfo parseTreeInfo, WithClause with, TableExpression exp) {
    super(parseTreeInfo);
    // Nulls are rejected only under assertions; equals, hashCode and toString dereference both
    // fields without checks.
    assert with != null;
    assert exp != null;
    setWith(with);
    setExpression(exp);
  }

  /**
   * 获取 With 子句
   *
   * @return WITH 子句
   */
  public WithClause getWith() {
    return with;
  }

  public void setWith(WithClause with) {
    this.setChild(0, with);
  }

  /**
   * 获取 WITH 之后的表表达式
   *
   * @return 表表达式
   */
  public TableExpression getExpression() {
    return expression;
  }

  public void setExpression(TableExpression expression) {
    this.setChild(1, expression);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.with = replaceChild(id, this.with, child);
        break;
      case 1:
        this.expression = replaceChild(id, this.expression, child);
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
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WithTableExpression that = (WithTableExpression) o;

    if (!with.equals(that.with)) return false;
    return expression.equals(that.expression);
  }

  @Override
  public int hashCode() {
    int result = with.hashCode();
    // Uses the usual 31-multiplier combination, so swapping the hashes of with and expression
    // changes the result.
    result = 31 * result + expression.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  /**
   * The WITH part is written straight into buf, while the expression is rendered separately
   * through its own toString and then appended.
   */
  StringBuilder toString(StringBuilder buf) {
    // The WITH clause goes on its own line, as in an insert statement.
    return with.toString(buf).append('\n').append(expression.toString());
  }

}
