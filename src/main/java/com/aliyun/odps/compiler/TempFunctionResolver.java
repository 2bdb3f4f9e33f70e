/*
 * Resolves temporary function definitions lazily. create records a metadata Function under an
 * upper-cased project.name key, and the first lookupFunction for that key loads its UDF overloads
 * through the provider and registers them with the parent SimpleFunctionResolver. The resolved and
 * failed sets remember each outcome so later lookups skip loading, and close releases the
 * provider. initialize must run before create, because duplicate reports go through the logger it
 * sets.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.udf.UdfFunction;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Function;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TempFunctionResolver extends SimpleFunctionResolver implements Closeable {
  private UserDefinedFunctionProvider functionProvider;
  private Logger logger;

  TempFunctionResolver(String scratchDir, CompilerContext compilerContext) {
    this.functionProvider = new UserDefinedFunctionProvider(scratchDir, compilerContext);
  }

  @Override
  public void initialize(FunctionExecutionContext ctx) {
    super.initialize(ctx);
    this.functionProvider.initialize(ctx);
    this.logger = ctx.getLogger();
  }

  private String getName(String project, String functionName) {
    // Keys ignore case, so project p and function foo become P.FOO.
    return (project + "." + functionName).toUpperCase();
  }

  private Map<String, Function> tempFunctions = new HashMap<>();

  public void create(ParseTreeInfo pt, Function function) {
    String name = getName(function.getProject(), function.getName());
    if (tempFunctions.containsKey(name)) {
      // A duplicate is reported but not rejected, and the put below replaces the earlier
      // definition.
      logger.log(new TypeError(pt, "function.already.defined", function.getName()));
    }
    tempFunctions.put(name, function);
  }

  List<Function> tempFunctions() {
    return new ArrayList<>(tempFunctions.values());
  }

  private Set<String> failed = new HashSet<>();
  private Set<String> resolved = new HashSet<>();

  @Override
  public List<? extends com.aliyun.odps.compiler.function.Function>
  lookupFunction(String project, String name, FunctionCategory category) {
    String funName = getName(project, name);
    // A name whose load failed once returns null from then on, without retrying.
    if (failed.contains(funName)) {
      return null;
    } else if (resolved.contains(funName)) {
      // Already been resolved, do nothing.
      List<? extends com.aliyun.odps.compiler.function.Function> functions =
          super.lookupFunction(project, name, category);
      if (functions != null) {
        return functions;
      }
    } else {
      Function tempFunction = tempFunctions.get(funName);
      if (tempFunction == null) {
        return null;
      }

      // Lazy load the temp function on first request.
      try {
        List<? extends UdfFunction> udfFunctions = functionProvider.loadFunctions(tempFunction);
        // Calling super here bypasses this class's override, which is why the name is added to
        // resolved explicitly.
        super.registerFunction(project, name, udfFunctions);
        resolved.add(funName);
      } catch (Exception ex) {
        // The failure is recorded before rethrowing, so later lookups return null instead of
        // reloading.
        failed.add(funName);
        throw ex;
      }
    }

    return super.lookupFunction(project, name, category);
  }

  @Override
  public void registerFunction(
      String project,
      String name,
      List<? extends com.aliyun.odps.compiler.function.Function> overloads) {
    super.registerFunction(project, name, overloads);
    // Once the name is marked resolved, a temporary definition with the same key is never loaded
    // over these overloads.
    resolved.add(getName(project, name));
  }

  @Override
  public void close() throws IOException {
    if (functionProvider != null) {
      functionProvider.close();
    }
  }
}
