/*
 * Resolves function names for the compiler by combining a cache, project metadata fetched through
 * Odps, user-defined function loading and the built-in function table. lookupFunction lower-cases
 * both names and tries the cache. It then loads from the project at most once per project and
 * name, caching whatever it finds, and falls back to the built-ins when nothing of the requested
 * category came back. Two sets keyed as project.name record which names were already attempted and
 * which failed to load. initialize must run before lookups, because it supplies the logging
 * context and initializes the cache, the built-in resolver and the UDF provider.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.log.FunctionResolveDiag;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.meta.exception.MetaException;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OdpsFunctionResolver implements FunctionResolver, Closeable {

  Odps odps;
  /**
   * Unset until initialize; the constructor's context argument only goes to the UDF provider.
   */
  FunctionExecutionContext compilerContext;
  String scratchDir;
  UserDefinedFunctionProvider udfProvider;
  OdpsBuiltInFunctionResolver builtInFunctionResolver;
  SimpleFunctionResolver cache;
  
  public OdpsFunctionResolver(Odps odps, String scratchDir, CompilerContext compilerContext) {
    this.odps = odps;
    this.scratchDir = scratchDir;
    this.builtInFunctionResolver = new OdpsBuiltInFunctionResolver();
    this.udfProvider = new UserDefinedFunctionProvider(scratchDir, compilerContext);
    this.cache = new SimpleFunctionResolver();
  }
  
  public OdpsBuiltInFunctionResolver getBuiltInFunctionResolver() {
    return builtInFunctionResolver;
  }
  
  // funcNames maps a project name to the function names to prefetch from it
  @Override
  public void preLookupFunction(Map<String, Set<String>> funcNames) {
	  for (Map.Entry<String, Set<String> > projectFuncNames : funcNames.entrySet()) {
		  String projectName = projectFuncNames.getKey();
		  Project proj = odps.getProjects().get(projectName);
		  // A missing project ends the whole prefetch, so projects later in the map are not
		  // fetched.
		  if (proj == null) {
			  return;
		  }
		  try {
			  // The result is not kept; a MetaException is logged and also ends the prefetch.
			  proj.getFunctions().get(projectFuncNames.getValue());
		  } catch (MetaException ex) {
		      compilerContext.getLogger().log(new FunctionResolveDiag("pre lookup functions fail" +  ex.getMessage()));
		      return;
		  }
	  }	  
  }
  
  @Override
  public List<? extends Function> lookupFunction(String project, String name, FunctionCategory category) {
    // Lower-casing makes lookups case-insensitive: Proj.MyFunc and proj.myfunc share one cache
    // entry and the same key proj.myfunc.
    project = project.toLowerCase();
    name = name.toLowerCase();
    List<? extends Function> overloads = cache.lookupFunction(project, name, category);
    if (overloads != null) {
      return overloads;
    }
    overloads = tryLoadFunctionFromOdps(project, name);
    if (overloads != null) {
      cache.registerFunction(project, name, overloads);
      // A loaded function of another category is still cached, but the lookup goes on to the
      // built-ins instead of returning it.
      if (getOverloadedFunctionCategory(overloads) == category) return overloads;
    }
    // Set only when UDF loading threw on an earlier call; that call propagated the exception, and
    // later calls get null here.
    if (isResolveFailed(project, name)) return null; // the function has been marked unresolvable
    overloads = builtInFunctionResolver.lookupFunction(project, name, category);
    return overloads;
  }
  
  FunctionCategory getOverloadedFunctionCategory(List<? extends Function> overloads) {
    // Callers must pass a non-empty list; all overloads of one name must share a category, and a
    // mismatch throws.
    assert(!overloads.isEmpty());
    FunctionCategory category = null;
    for (Function overload : overloads) {
      if (category == null) {
        category = overload.getCategory();
      } else if (category != overload.getCategory()) {
        throw new RuntimeException("overloaded function " + overload.getName() +
            " have different categories : " + category + " and " + overload.getCategory());
      }
    }
    return category;
  }

  private List<? extends Function> tryLoadFunctionFromOdps(String project, String name) {
    // Because an attempted name returns null, the metadata is queried at most once per
    // project.name pair, whether or not the function was found.
    if (project == null || project.isEmpty() || isResolved(project, name)) {
      return null;
    }
    // Marked before the fetch, so a missing project or a failed load is not retried either.
    setResolved(project, name);
    Project proj = odps.getProjects().get(project);
    if (proj == null) {
      return null;
    }
    try {
      com.aliyun.odps.compiler.meta.Function odpsFun = proj.getFunctions()
              .get(name);
      if (odpsFun == null)
        return null;
      return tryLoadUserDefinedFunction(odpsFun);
    } catch (MetaException ex) {
      // Metadata errors are logged as a type error and then treated as not found.
      compilerContext.getLogger().log(
              new TypeError(Token.EOF, "function.load.fail", ex.getMessage()));
      return null;
    }
  }

  public List<? extends Function> tryLoadUserDefinedFunction(
          com.aliyun.odps.compiler.meta.Function odpsFun) {
    try {
      return udfProvider.loadFunctions(odpsFun);
    } catch (Exception ex) {
      setResolveFailed(odpsFun.getProject(), odpsFun.getName());
      throw ex;
    }
  }

  private Set<String> resolved = new HashSet<String>();
  
  private boolean isResolved(String project, String name) {
    return resolved.contains(project + '.' +  name);
  }

  private void setResolved(String project, String name) {
    resolved.add(project + '.' + name);
  }

  private Set<String> resolvedFailed = new HashSet<String>();
  
  private boolean isResolveFailed(String project, String name) {
    return resolvedFailed.contains(project + '.' +  name);
  }

  private void setResolveFailed(String project, String name) {
    resolvedFailed.add(project + '.' + name);
  }


  @Override
  public void registerFunction(String project, String name, List<? extends Function> overloads) {
    assert(false);
  }

  @Override
  public List<? extends Function> remove(String project, String name) {
    assert(false);
    return null;
  }

  @Override
  public Map<String, List<? extends Function>> getFunctions(FunctionCategory category) {
    // load all functions from odps server
    for (Project proj : odps.getProjects()) {
      for (com.aliyun.odps.compiler.meta.Function odpsFun : proj.getFunctions()) {
        String project = odpsFun.getProject().toLowerCase();
        String name = odpsFun.getName().toLowerCase();
        // Names already cached for this category are skipped; the rest go through the load that
        // runs once per name.
        if (cache.lookupFunction(project, name, category) != null) continue; 
        List<? extends Function> overloads = tryLoadFunctionFromOdps(project, name);
        cache.registerFunction(project, name, overloads);
      }
    }
    // system functions
    Map<String, List<? extends Function>> builtIns = builtInFunctionResolver.getFunctions(category);
    if (builtIns != null) {
      for (Map.Entry<String, List<? extends Function>> it : builtIns.entrySet()) {
        // Built-ins are registered under the empty project name.
        cache.registerFunction("", it.getKey(), it.getValue());
      }
    }
    return cache.getFunctions(category);
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.compilerContext = context;
    this.cache.initialize(context);
    this.builtInFunctionResolver.initialize(context);
    this.udfProvider.initialize(context);
  }

  @Override
  public void close() throws IOException {
    udfProvider.close();
  }
}
