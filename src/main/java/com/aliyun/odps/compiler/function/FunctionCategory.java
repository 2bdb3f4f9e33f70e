package com.aliyun.odps.compiler.function;

/**
 * 函数的分类
 * SCALAR 普通的函数
 * AGGREGATOR 聚合函数
 * WINDOW 窗口函数 这里只包含纯窗口函数
 * TABLE_VALUED 表值函数
 * USER_DEFINED_JOIN 自定义Join
 *
 */
public enum FunctionCategory {
  SCALAR,
  AGGREGATOR,
  WINDOW,
  TABLE_VALUED,
  USER_DEFINED_JOIN,
  /**
   * EXEC and NOT_LOADED are not described in the enum comment above.
   */
  EXEC,
  NOT_LOADED;
}
