/*
 * Describes a call site: its arguments, its modifiers, its DISTINCT and star flags, and the return
 * type the caller expects.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.util.Collection;
import java.util.List;

public interface FunctionArgumentsInfo {
  // 期望的返回值类型，如果调用方不能提供返回值，则返回null
  Type getExpectedReturnType();
  /**
   * Argument positions in this list are the indexes reported by argument errors.
   */
  List<FunctionArgumentInfo> getArguments();
  Collection<ModifierType> getModifiers();
  boolean isDistinct();
  boolean isStar();
}
