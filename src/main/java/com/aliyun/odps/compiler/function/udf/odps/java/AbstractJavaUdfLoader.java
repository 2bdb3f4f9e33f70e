/*
 * Turns a class into initialized UDF objects. A subclass's loadFunctionsInternal picks the
 * candidates, and loadFunctions initializes each one with the context stored by initialize, so
 * initialize must run first.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;
import com.aliyun.odps.compiler.meta.Function;

import java.util.List;

public abstract class AbstractJavaUdfLoader implements JavaUdfLoader {

  protected FunctionExecutionContext context;

  @Override
  public LoadedFunctions<?> loadFunctions(Class<?> clazz, Function metaFunction) {
    List<? extends JavaUdfFunction> javaUdfFunctions = loadFunctionsInternal(clazz, metaFunction);
    // A null candidate list is passed on as null, not as an empty LoadedFunctions.
    if (javaUdfFunctions == null) {
      return null;
    }
    LoadedFunctions<JavaUdfFunction> loaded = new LoadedFunctions<>();
    for (JavaUdfFunction javaUdfFunction : javaUdfFunctions) {
      // A UdfResolveException from one candidate is recorded as a warning and the loop goes on, so
      // one bad candidate does not block the others.
      try {
        javaUdfFunction.initialize(context);
        loaded.add(javaUdfFunction);
      } catch (UdfResolveException ex) {
        loaded.warn(ex);
      }
    }
    return loaded;
  }

  public abstract List<? extends JavaUdfFunction> loadFunctionsInternal(Class<?> clazz,
                                                                        Function metaFunction);

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
  }
}
