/*
 * Wraps another FunctionResolver and forwards every operation to it, with one exception for
 * lookups. When the wrapped resolver returns null for a scalar lookup, this class checks the table
 * metadata. If a table of that name is a virtual view, the view's query is returned as a single
 * SQL function. Registration, removal and listing go only to the wrapped resolver, so view-backed
 * functions never appear in getFunctions. initialize is empty and is not forwarded.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolver;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLFunctionResolver implements FunctionResolver {

  private final TableTypeResolver tableResolver;
  private final FunctionResolver functionResolver;

  SQLFunctionResolver(FunctionResolver functionResolver, TableTypeResolver tableResolver) {
    this.functionResolver = functionResolver;
    this.tableResolver = tableResolver;
  }

  @Override
  public void preLookupFunction(Map<String, Set<String>> funcNames) {
    functionResolver.preLookupFunction(funcNames);
  }

  @Override
  public List<? extends Function> lookupFunction(String project, String name, FunctionCategory category) {
    // 先从已注册的函数中寻找
    List<? extends Function> functions = functionResolver.lookupFunction(project, name, category);
    // Any non-null result, even an empty list, wins over the view fallback; only null falls
    // through.
    if (functions != null) {
      return functions;
    }
    // 从表meta中寻找是否有同名的虚视图
    if (category != FunctionCategory.SCALAR) {
      return null;
    }
    TableTypeInfo table = tableResolver.resolve(project, name);
    if (table == null) {
      return null;
    }
    if (!table.isVirtualView()) {
      return null;
    }
    // A new one-element list is built on every lookup, and it is not registered, so a later lookup
    // resolves the table again.
    return Collections.singletonList(new TableTypeSqlFunction(table.getViewQuery()));
  }

  @Override
  public Map<String, List<? extends Function>> getFunctions(FunctionCategory category) {
    return functionResolver.getFunctions(category);
  }

  @Override
  public void registerFunction(String project, String name, List<? extends Function> overloads) {
    functionResolver.registerFunction(project, name, overloads);
  }

  @Override
  public List<? extends Function> remove(String project, String name) {
    return functionResolver.remove(project, name);
  }

  @Override
  public void initialize(FunctionExecutionContext context) {

  }
}
