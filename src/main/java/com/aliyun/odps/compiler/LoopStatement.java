/*
 * Syntax-tree node for LOOP variable BETWEEN lower AND upper body, with four children: the loop
 * variable, the two bound expressions and the body statement. Each setter stores its child through
 * setChild with a slot id, which assigns the result of replaceChild to the field; other ids go on
 * to Statement. LoopExpansion later replaces the node with unrolled copies of its body, or with an
 * empty statement when the bounds have no values.
 */
package com.aliyun.odps.compiler;

/**
 * a simple loop, sample:
 * LOOP i BETWEEN 0 AND 10 body
 */
public class LoopStatement extends Statement {
  private Variable loopVariable;
  private Expression lowerBound;
  private Expression upperBound;
  private Statement body;

  LoopStatement(ParseTreeInfo pt, Variable loopVariable, Expression lowerBound, Expression upperBound, Statement body) {
    super(pt);
    setLoopVariable(loopVariable);
    setLowerBound(lowerBound);
    setUpperBound(upperBound);
    setBody(body);
  }

  public Variable getLoopVariable() {
    return loopVariable;
  }

  public void setLoopVariable(Variable loopVariable) {
    setChild(LOOP_VARIABLE, loopVariable);
  }

  public Expression getLowerBound() {
    return lowerBound;
  }

  public void setLowerBound(Expression lowerBound) {
    setChild(LOWER_BOUNDER, lowerBound);
  }

  public Expression getUpperBound() {
    return upperBound;
  }

  public void setUpperBound(Expression upperBound) {
    setChild(UPPER_BOUNDER, upperBound);
  }

  public Statement getBody() {
    return body;
  }

  /**
   * Slot ids for setChild; the constructor fills them in this order.
   */
  private static final int LOOP_VARIABLE = 0;
  private static final int LOWER_BOUNDER = 1;
  private static final int UPPER_BOUNDER = 2;
  private static final int BODY = 3;

  public void setBody(Statement body) {
    setChild(BODY, body);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case LOOP_VARIABLE:
        loopVariable = replaceChild(id, loopVariable, child);
        break;
      case LOWER_BOUNDER:
        lowerBound = replaceChild(id, lowerBound, child);
        break;
      case UPPER_BOUNDER:
        upperBound = replaceChild(id, upperBound, child);
        break;
      case BODY:
        body = replaceChild(id, body, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public Category getCategory() {
    return Category.CONTROL;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // Produces the form shown in the class comment, e.g. "LOOP i BETWEEN 0 AND 10 " followed by
    // the body text.
    return "LOOP " + loopVariable + " BETWEEN " + lowerBound + " AND " + upperBound + ' ' + body;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    LoopStatement that = (LoopStatement) o;

    // All four children are compared directly, so each must be non-null here and in hashCode.
    if (!loopVariable.equals(that.loopVariable)) {
      return false;
    }
    if (!lowerBound.equals(that.lowerBound)) {
      return false;
    }
    if (!upperBound.equals(that.upperBound)) {
      return false;
    }
    return body.equals(that.body);
  }

  @Override
  public int hashCode() {
    int result = loopVariable.hashCode();
    result = 31 * result + lowerBound.hashCode();
    result = 31 * result + upperBound.hashCode();
    result = 31 * result + body.hashCode();
    return result;
  }
}
