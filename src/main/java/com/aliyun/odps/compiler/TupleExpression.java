/*
 * Parenthesised tuple of expressions that dispatches to visit(TupleExpression) and prints its
 * values separated by commas.
 */
package com.aliyun.odps.compiler;

public class TupleExpression extends Factor {
  private SyntaxTreeNodeList<Expression> valueList;

  public TupleExpression(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> valueList) {
    super(pt);
    this.valueList = valueList;
  }

  public SyntaxTreeNodeList<Expression> getValueList() {
    return valueList;
  }

  @Override
  public <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // A single value prints as (a) with no comma handling.
    if(valueList.size() == 1) {
      return stringBuilder.append('(').append(valueList.get(0).toString()).append(')').toString();
    }
    stringBuilder.append('(');
    for(int i = 0; i < valueList.size(); i++) {
      stringBuilder.append(valueList.get(i).toString()).append(',');
    }
    // Drops the trailing comma left by the loop: values a, b build "(a,b," and then "(a,b)". An
    // empty list has no comma, so lastIndexOf returns -1 and deleteCharAt throws
    // StringIndexOutOfBoundsException.
    stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
    stringBuilder.append(')');
    return stringBuilder.toString();
  }
}
