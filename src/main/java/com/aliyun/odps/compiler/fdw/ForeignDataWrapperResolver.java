/*
 * Defines a registry of foreign data wrappers keyed by name, with lookup, register and remove,
 * plus the context initialization it inherits.
 */
package com.aliyun.odps.compiler.fdw;

import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;

public interface ForeignDataWrapperResolver extends FunctionExecutionContextInsider {
  /**
   * 根据名称查找已注册的ForeignDataWrapper
   */
  ForeignDataWrapper lookup(String name);

  /**
   * 按名称注册ForeignDataWrapper
   */
  void register(String name, ForeignDataWrapper fdw);

  /**
   * 根据名称删除已注册的ForeignDataWrapper
   */
  ForeignDataWrapper remove(String name);
}
