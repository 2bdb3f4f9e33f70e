package com.aliyun.odps.compiler.function;

/**
 * Modifiers that a call may put before its arguments: f(DISTINCT x) and f(*).
 */
public enum ModifierType {
  DISTINCT,
  /**
   * Marks a call written with a lone * in place of arguments.
   */
  STAR
}
