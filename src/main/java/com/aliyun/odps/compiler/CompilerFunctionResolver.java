/*
 * Caching layer over another FunctionResolver. Lookups first check functions registered in the
 * SimpleFunctionResolver base and fall back to the wrapped resolver. Any non-null result is
 * registered, so repeated lookups skip the wrapped resolver. initialize runs on both layers, while
 * preLookupFunction and getFunctions go only to the wrapped resolver.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolver;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompilerFunctionResolver extends SimpleFunctionResolver {

  FunctionResolver resolver;

  public CompilerFunctionResolver(FunctionResolver resolver) {

    assert resolver != null;
    this.resolver = resolver;
  }

  @Override
  public void initialize(FunctionExecutionContext ctx) {
    super.initialize(ctx);
    resolver.initialize(ctx);
  }

  @Override
  public void preLookupFunction(Map<String, Set<String>> funcNames) {
    resolver.preLookupFunction(funcNames);
  }

  @Override
  public List<? extends Function> lookupFunction(String project,
      String name, FunctionCategory category) {

    List<? extends Function> overloads =
        super.lookupFunction(project, name, category);
    // A null result from the wrapped resolver is not cached, so a missing function is asked for
    // again on every lookup.
    if (overloads == null) {
      overloads = resolver.lookupFunction(project, name, category);
      if (overloads != null) {
        super.registerFunction(project, name, overloads);
      }
    }
    return overloads;
  }

  @Override
  public Map<String, List<? extends Function>> getFunctions(
      FunctionCategory category) {
    // Bypasses the cache, so functions registered only in the base are not listed.
    return resolver.getFunctions(category);
  }
}
