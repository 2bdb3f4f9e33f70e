/*
 * Names the join kinds, gives each its SQL keyword phrase, and answers per kind whether the left
 * or right input may be treated as small or as skewed. Each predicate lists the kinds it excludes;
 * FULL_OUTER is excluded by all four, so it allows neither side.
 */
package com.aliyun.odps.compiler;

public enum JoinType {
  INNER, FULL_OUTER, LEFT_OUTER, RIGHT_OUTER, LEFT_SEMI, LEFT_ANTI,
  USER_DEFINED;
  
  @Override
  public String toString() {
    switch (this) {
      case INNER:
        return "INNER JOIN";
        
      case FULL_OUTER:
        return "FULL OUTER JOIN";
        
      case LEFT_OUTER:
        return "LEFT OUTER JOIN";
        
      case RIGHT_OUTER:
        return "RIGHT OUTER JOIN";
        
      case LEFT_SEMI:
        return "LEFT SEMI JOIN";
        
      case LEFT_ANTI:
        return "LEFT ANTI JOIN";

      case USER_DEFINED:
        return "JOIN";

      default:
        assert false;
        return null;
    }
  }
  
  /**
   * Left-small and right-skew exclude the same four kinds (LEFT_ANTI, LEFT_SEMI, LEFT_OUTER and
   * FULL_OUTER), so INNER, for example, returns true from both.
   */
  boolean leftTableCanBeSmall() {
    return this != JoinType.LEFT_ANTI
        && this != JoinType.LEFT_SEMI
        && this != JoinType.LEFT_OUTER
        && this != JoinType.FULL_OUTER;
  }

  boolean rightTableCanBeSmall() {
    return this != JoinType.RIGHT_OUTER
        && this != JoinType.FULL_OUTER;
  }

  boolean leftTableCanBeSkew() {
    return this != JoinType.RIGHT_OUTER
        && this != JoinType.FULL_OUTER;
  }

  boolean rightTableCanBeSkew() {
    return this != JoinType.LEFT_ANTI
        && this != JoinType.LEFT_SEMI
        && this != JoinType.LEFT_OUTER
        && this != JoinType.FULL_OUTER;
  }
}
