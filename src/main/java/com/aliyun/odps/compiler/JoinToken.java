package com.aliyun.odps.compiler;

/**
 * The join keyword of a join, kept as a node so messages about the join can point at it. The join
 * type may be changed in place, e.g. when an outer join is treated as inner.
 */
public class JoinToken extends SyntaxTreeNode {
  private JoinType joinType;

  JoinToken(ParseTreeInfo pt, JoinType joinType) {
    super(pt);
    assert joinType != null;
    this.joinType = joinType;
  }

  public JoinType getJoinType() {
    return joinType;
  }

  public void setJoinType(JoinType joinType) {
    // Equality and hash follow the join type, so do not keep this token in a hash-based set or map
    // while changing it.
    this.joinType = joinType;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return joinType == ((JoinToken) o).joinType;
  }

  @Override
  public int hashCode() {
    return joinType.hashCode();
  }

  @Override
  public String toString() {
    return joinType.toString();
  }
}
