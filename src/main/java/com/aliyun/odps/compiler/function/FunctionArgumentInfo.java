/*
 * One call argument: its type and, when hasValue is true, a value known at compile time.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

public interface FunctionArgumentInfo {
  Type getType();
  boolean hasValue();
  Object getValue();
}
