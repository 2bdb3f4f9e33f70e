/*
 * Models a plain `<expr> IN (<expr list>)` predicate as a syntax tree node with two child slots:
 * slot 0 holds the tested value and slot 1 the candidate list. The constructor and both setters
 * route through setChild, so each field is assigned only from the result of replaceChild. Visitors
 * reach it through accept, and equality, hashing and printing cover both children.
 */
package com.aliyun.odps.compiler;

/**
 * {@code
 * 普通IN表达式  <表达式> IN(<表达式列表>)
 * }
 * @see InSubQuery
 *
 */
public class InExpression extends Factor
{

  public InExpression(Expression value, SyntaxTreeNodeList<Expression> valueList)
  {
    super(value.pt);
    // Both children are required; equals, hashCode and toString dereference them without null
    // checks.
    assert(value != null);
    assert(valueList != null);
    setValue(value);
    setValueList(valueList);
  }

  private Expression value;
  public Expression getValue() { return value; }
  public void setValue(Expression value) { setChild(0, value); }

  private SyntaxTreeNodeList<Expression> valueList;

  public SyntaxTreeNodeList<Expression> getValueList() {
    return valueList;
  }

  public void setValueList(SyntaxTreeNodeList<Expression> valueList) {
    setChild(1, valueList);
  }

  @SuppressWarnings("unchecked")
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch(id) {
      case 0:
        this.value = replaceChild(id, this.value, child);
        break;
      case 1:
        this.valueList = replaceChild(
          id, this.valueList, child);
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
   * Prints the value, then the list joined by ", " inside parentheses, e.g. a value `a` with list
   * `1, 2` gives "a IN (1, 2)".
   */
  public StringBuilder toString(StringBuilder buf) {
    buf.append(value).append(" IN (");
    return appendList(buf, valueList, ", ").append(')');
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

    InExpression that = (InExpression) o;

    if (!value.equals(that.value)) return false;
    return valueList.equals(that.valueList);

  }

  @Override
  public int hashCode() {
    // Combines the two child hashes with the usual multiplier of 31, matching the two fields that
    // equals compares.
    int result = value.hashCode();
    result = 31 * result + valueList.hashCode();
    return result;
  }
}
