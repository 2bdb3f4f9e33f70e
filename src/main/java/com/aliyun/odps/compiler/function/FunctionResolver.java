/*
 * Looks up, preloads, lists, registers and removes functions by package, name and category.
 */
package com.aliyun.odps.compiler.function;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface FunctionResolver extends FunctionExecutionContextInsider {
  /**
   * 返回满足<package>.<function name>的函数实例
   */
  List<? extends Function> lookupFunction(String packageName, String name, FunctionCategory category);

  /**
   * 预加载可能用到的所有类
   */
  void preLookupFunction(Map<String, Set<String>> names);

  /**
   * 返回所有函数的集合，包含container, package
   * <container>.<package>.<function> --> tag
   */
  Map<String, List<? extends Function>> getFunctions(FunctionCategory category);

  /**
   * Registers a list of functions under one package and name, and remove returns the list held
   * under that pair.
   */
  void registerFunction(String packageName, String name, List<? extends Function> functions);

  List<? extends Function> remove(String packageName, String name);
}
