/*
 * Syntax tree node for a binary join in a FROM clause. Child slots 2 to 5 hold the join token, an
 * optional ON condition, an optional user-defined join and an optional USING column list, while
 * the implicit and natural flags are plain fields. Every child setter goes through setChild, which
 * uses replaceChild to swap the node in that slot; other ids go to the superclass. toString
 * renders SQL-like text, and equals and hashCode combine the superclass state with all six fields.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

/**
 * Represents a binary join in a from clause
 */
public final class Join extends BinaryTableExpression {
  private JoinToken joinToken;
  private boolean implicit;
  private Expression condition;
  private UserDefinedJoin userDefinedJoin;
  private boolean natural;
  private SyntaxTreeNodeList<Identifier> usingCols;

  /**
   * Null checks are assertions, enforced only when assertions are enabled; condition,
   * userDefinedJoin and usingCols may be null.
   */
  Join(ParseTreeInfo pt, TableExpression lhs, TableExpression rhs, JoinToken joinToken,
       boolean implicit, Expression condition, UserDefinedJoin userDefinedJoin,
       boolean natural, SyntaxTreeNodeList<Identifier> usingCols) {
    super(pt, lhs, rhs);
    assert pt != null ;
    assert lhs != null ;
    assert rhs != null ;
    assert joinToken != null ;
    // joinToken is stored before setJoinToken, so the slot replacement during setup sees the same
    // token as both old and new child.
    this.joinToken = joinToken;
    this.implicit = implicit;
    this.natural = natural;
    setCondition(condition);
    setUserDefinedJoin(userDefinedJoin);
    setJoinToken(joinToken);
    setUsingCols(usingCols);
  }

  public JoinToken getJoinToken() {
    return joinToken;
  }

  private void setJoinToken(JoinToken joinToken) {
    setChild(4, joinToken);
  }

  public JoinType getJoinType() {
    return joinToken.getJoinType();
  }

  /**
   * Mutates the existing token in place rather than replacing child 4.
   */
  public void setJoinType(JoinType joinType) {
    joinToken.setJoinType(joinType);
  }

  public boolean isImplicit() {
    return implicit;
  }

  public void setImplicit(boolean implicit) {
    this.implicit = implicit;
  }

  public boolean isNatural() {
    return natural;
  }

  public void setNatural(boolean natural) {
    this.natural = natural;
  }

  public Expression getCondition() {
    return condition;
  }

  public void setCondition(Expression condition) {
    setChild(2, condition);
  }

  public UserDefinedJoin getUserDefinedJoin() {
    return userDefinedJoin;
  }

  public void setUserDefinedJoin(UserDefinedJoin userDefinedJoin) {
    setChild(3, userDefinedJoin);
  }

  public SyntaxTreeNodeList<Identifier> getUsingCols() {
    return usingCols;
  }

  public void setUsingCols(SyntaxTreeNodeList<Identifier> usingCols) {
    setChild(5, usingCols);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 2:
        condition = replaceChild(id, condition, child);
        break;

      case 3:
        userDefinedJoin = replaceChild(id, userDefinedJoin, child);
        break;

      case 4:
        joinToken = replaceChild(id, joinToken, child);
        break;

      case 5:
        usingCols = replaceChild(id, usingCols, child);
        break;

      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept (TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(getLHS().toString()).append(' ');
    if (natural) {
      sb.append("NATURAL ");
    }
    sb.append(joinToken)
        .append(' ')
        .append(getRHS());
    // USING takes precedence: when usingCols is set, the ON condition and user-defined join are
    // not printed even if present.
    if (usingCols == null) {
      if (condition != null) {
        sb.append(" ON ").append(condition);
      }
      if (userDefinedJoin != null) {
        sb.append(" ").append(userDefinedJoin);
      }
    } else {
      sb.append(" USING (");
      appendList(sb, usingCols, ", ");
      sb.append(")");
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Superclass state must match as well as the fields compared below.
    if (!super.equals(o)) {
      return false;
    }
    Join join = (Join) o;
    return implicit == join.implicit &&
           natural == join.natural &&
           Objects.equals(joinToken, join.joinToken) &&
           Objects.equals(condition, join.condition) &&
           Objects.equals(userDefinedJoin, join.userDefinedJoin) &&
           Objects.equals(usingCols, join.usingCols);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), joinToken, implicit, condition, userDefinedJoin, natural, usingCols);
  }
}
