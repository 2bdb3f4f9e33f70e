/*
 * Parse-tree node for a binary UNION, INTERSECT or MINUS between two table expressions, with a
 * flag for ALL. It prints back as SQL text and compares by structure, operator and flag.
 */
package com.aliyun.odps.compiler;

/**
 * Represents MINUS/UNION/INTERSECT operations of {@link TableExpression}s.
 */
public final class SetOperation extends BinaryTableExpression {
  public boolean all;

  public enum Operator {
    UNION, INTERSECT, MINUS
  }
  public Operator operator;

  SetOperation(ParseTreeInfo pt, TableExpression lhs, TableExpression rhs, Operator type, boolean unionAll) {
    super(pt, lhs, rhs);
    this.operator = type;
    this.all = unionAll;
  }

  @Override <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    // Only a nested set operation on the right is wrapped in parentheses, as in a UNION ALL (b
    // MINUS c); the left side prints without them.
    sb.append(getLHS()).append(" ").append(operator.name()).append(" ");
    if (all) {
      sb.append("ALL ");
    }
    if (getRHS() instanceof SetOperation) {
      sb.append("(").append(getRHS()).append(")");
    } else {
      sb.append(getRHS());
    }

    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    SetOperation that = (SetOperation) o;

    // Equality adds the ALL flag and the operator to the parent's check, and hashCode mixes in the
    // same two fields.
    if (all != that.all)
      return false;
    return operator == that.operator;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + ( all ? 1 : 0 );
    result = 31 * result + operator.hashCode();
    return result;
  }
}
