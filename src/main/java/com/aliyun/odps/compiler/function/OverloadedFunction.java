/*
 * Function that exposes its alternative implementations as a list of overloads.
 */
package com.aliyun.odps.compiler.function;

import java.util.List;

public interface OverloadedFunction extends Function {
  List<Function> getOverloads();
}
