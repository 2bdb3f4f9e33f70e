/*
 * An IF statement node with a required condition, a then-statement and an optional else-statement.
 * Every child assignment goes through setChild, which maps slots 0, 1 and 2 to the three fields
 * and passes other slots to the superclass.
 */
package com.aliyun.odps.compiler;

public final class IfStatement extends Statement {
  private Expression condition;
  private Statement trueStatement;
  private Statement falseStatement;

  public IfStatement(ParseTreeInfo pt, Expression condition, Statement trueStatement, Statement falseStatement) {
    super(pt);
    // Only the condition is required; either branch may be null.
    assert condition != null;

    setCondition(condition);
    setTrueStatement(trueStatement);
    setFalseStatement(falseStatement);
  }

  public Expression getCondition() {
    return condition;
  }

  public void setCondition(Expression condition) {
    // Setters go through setChild so that each child is stored by replaceChild in its fixed slot.
    setChild(0, condition);
  }

  public Statement getTrueStatement() {
    return trueStatement;
  }

  public void setTrueStatement(Statement trueStatement) {
    setChild(1, trueStatement);
  }

  public Statement getFalseStatement() {
    return falseStatement;
  }

  public void setFalseStatement(Statement falseStatement) {
    setChild(2, falseStatement);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.condition = replaceChild(id, condition, child);
        break;
      case 1:
        this.trueStatement = replaceChild(id, trueStatement, child);
        break;
      case 2:
        this.falseStatement = replaceChild(id, falseStatement, child);
        break;
      // Slots other than 0 to 2 are passed to the superclass.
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
    StringBuilder buf = new StringBuilder();
    buf.append("IF ");
    // Prints "IF cond then-statement", adding " ELSE else-statement" only when an else-statement
    // exists.
    buf.append(condition).append(' ').append(trueStatement);
    if (falseStatement != null) {
      buf.append(" ELSE ").append(falseStatement);
    }
    return buf.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    IfStatement that = (IfStatement) o;

    // The condition is taken as non-null, as the constructor asserts, so equals and hashCode use
    // it without a null check.
    if (!condition.equals(that.condition)) {
      return false;
    }
    if (trueStatement != null ?
        !trueStatement.equals(that.trueStatement) : that.trueStatement != null) {
      return false;
    }
    return falseStatement != null ?
        falseStatement.equals(that.falseStatement) : that.falseStatement == null;
  }

  @Override
  public int hashCode() {
    int result = condition.hashCode();
    result = 31 * result + (trueStatement != null ? trueStatement.hashCode() : 0);
    result = 31 * result + (falseStatement != null ? falseStatement.hashCode() : 0);
    return result;
  }
}
