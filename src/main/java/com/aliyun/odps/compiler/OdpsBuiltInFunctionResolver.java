/*
 * Serves built-in function lookups from an in-memory SimpleFunctionResolver, which initialize
 * fills from Java provider classes chosen by the execution context. Hive compatibility selects the
 * Hive or ODPS scalar and table providers, and the legacy decimal setting selects the aggregation
 * and window providers. Functions come either from annotated methods, loaded by
 * JavaMethodFunctionLoader with one factory per trait annotation, or from public inner classes
 * implementing Function, built by reflection. All functions share one fixed project key, so the
 * project argument is ignored. initialize must run before any lookup.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.BuiltInJavaAggregationFunction;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.JavaMethodScalarFunction;
import com.aliyun.odps.compiler.function.TableFunctionTraits;
import com.aliyun.odps.compiler.function.WindowFunctionTraits;
import com.aliyun.odps.compiler.function.builtin.hive.HiveBuiltInDateTimeFunctions;
import com.aliyun.odps.compiler.function.builtin.hive.HiveBuiltInFunctions;
import com.aliyun.odps.compiler.function.builtin.hive.HiveBuiltInTableFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInTableFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.ODPSFunction;
import com.aliyun.odps.compiler.function.builtin.odps.OdpsBuiltInAggregationFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.OdpsBuiltInDateTimeFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.OdpsBuiltInFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.OdpsBuiltInLegacyAggregationFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.OdpsBuiltInLegacyWindowFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.OdpsBuiltInTableFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.OdpsBuiltInWindowFunctions;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OdpsBuiltInFunctionResolver implements FunctionResolver {
  FunctionExecutionContext context;
  /**
   * Replaced by a fresh resolver on each initialize, so earlier contents do not carry over.
   */
  SimpleFunctionResolver cache = new SimpleFunctionResolver();

  private static final String PROJECT = "";


  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
    cache = new SimpleFunctionResolver();
    cache.initialize(context);
    loadBuiltInFunctions(context, cache);
  }

  @Override
  public void preLookupFunction(Map<String, Set<String>> funcNames) {}

  @Override
  public List<? extends Function> lookupFunction(String project, String name, FunctionCategory category) {
    return cache.lookupFunction(PROJECT, name, category);
  }

  @Override
  public void registerFunction(String project, String name, List<? extends Function> overloads) {
    assert false;
  }

  @Override
  public List<? extends Function> remove(String project, String name) {
    assert false;
    return null;
  }


  static final Class[] HIVE_BUILTIN_UDF_PROVIDERS = new Class[] {
      HiveBuiltInFunctions.class,
      HiveBuiltInDateTimeFunctions.class
  };

  static final Class[] ODPS_BUILTIN_UDF_PROVIDERS = new Class[] {
      OdpsBuiltInFunctions.class,
      OdpsBuiltInDateTimeFunctions.class
  };

  private static void loadBuiltInFunctions(FunctionExecutionContext ctx, FunctionResolver target) {
    Class[] builtInUdfProviders = ctx.isHiveCompatible() ?
        HIVE_BUILTIN_UDF_PROVIDERS : ODPS_BUILTIN_UDF_PROVIDERS;
    for (Class providerClass : builtInUdfProviders) {
      // Each provider method annotated with ODPSFunction becomes a scalar function, taking its
      // determinism and forced folding from the annotation.
      JavaMethodFunctionLoader.load(target, providerClass, ODPSFunction.class, new JavaMethodFunctionLoader.FunctionFactory() {
        @Override public Function create(String fullName, Class clazz, Method method, Annotation traits) {
          ODPSFunction scalarTraits = (ODPSFunction) traits;
          return new JavaMethodScalarFunction(clazz, method, true, scalarTraits.isDeterministic(), scalarTraits.forceFold());
        }
      });
    }

    registerInnerClassFunctions(BuiltInFunctions.class, ctx, target);

    // aggregation functions
    Class builtInAggregationFunctionProvider;
    Class builtInWindowFunctionProvider;
    // The legacy decimal setting switches the aggregation and window providers together.
    if (ctx.usingLegacyDecimal()) {
      builtInAggregationFunctionProvider = OdpsBuiltInLegacyAggregationFunctions.class;
      builtInWindowFunctionProvider = OdpsBuiltInLegacyWindowFunctions.class;
    } else {
      builtInAggregationFunctionProvider = OdpsBuiltInAggregationFunctions.class;
      builtInWindowFunctionProvider = OdpsBuiltInWindowFunctions.class;
    }

    registerInnerClassFunctions(builtInAggregationFunctionProvider, ctx, target);

    // Window functions are annotated methods; WindowFunctionTraits gives their support for
    // distinct, star, ORDER BY and windowing.
    JavaMethodFunctionLoader.load(target, builtInWindowFunctionProvider, WindowFunctionTraits.class, new JavaMethodFunctionLoader.FunctionFactory() {
      @Override public Function create(String fullName, Class clazz, Method method, Annotation traitsAnno) {
        WindowFunctionTraits anno = (WindowFunctionTraits) traitsAnno;
        return new JavaMethodWindowFunction(clazz, method, anno.distinct(), anno.star(), anno.orderBy(), anno.windowing(),
                                            anno.isBuiltIn(), anno.isDeterministic());
      }
    });

    JavaMethodFunctionLoader.load(target, ctx.isHiveCompatible()?
                                          HiveBuiltInTableFunctions.class: OdpsBuiltInTableFunctions.class,
                                  TableFunctionTraits.class, new JavaMethodFunctionLoader.FunctionFactory() {
          @Override
          public Function create(String fullName, Class clazz, Method method, Annotation traitsAnno) {
            TableFunctionTraits anno = (TableFunctionTraits) traitsAnno;
            return new JavaMethodTableFunction(clazz, method, anno.isBuiltIn(), anno.isDeterministic());
          }
        });

    registerInnerClassFunctions(BuiltInTableFunctions.class, ctx, target);
  }

  private static void registerInnerClassFunctions(Class providerClass,
      FunctionExecutionContext ctx, FunctionResolver target) {
    // getClasses returns public member classes, including inherited ones; the check below keeps
    // only concrete Function implementations.
    Class[] innerClasses = providerClass.getClasses();
    // A shared outer instance, created at most once and only when a non-static inner class is met,
    // then reused for every later class.
    Object provider = null;
    for (Class innerClass : innerClasses) {
      int modifier = innerClass.getModifiers();
      if (Modifier.isPublic(modifier) && !Modifier.isAbstract(modifier)
              && Function.class.isAssignableFrom(innerClass)) {
        boolean isStatic = Modifier.isStatic(modifier);
        try {
          if (!isStatic  && provider == null) {
            provider = providerClass.newInstance();
            // A provider that implements FunctionExecutionContextInsider gets the context right
            // after construction, before any inner function is built from it.
            if (FunctionExecutionContextInsider.class.isAssignableFrom(providerClass)) {
              ((FunctionExecutionContextInsider) provider).initialize(ctx);
            }
          }
          if (BuiltInJavaAggregationFunction.class.isAssignableFrom(innerClass)) {
            // An aggregation class may yield several overloads, all registered under the first
            // one's name. provider is passed as it stands, so it is still null if no non-static
            // class came before.
            List<BuiltInJavaAggregationFunction> aggs =
                    BuiltInJavaAggregationFunction.loadFunctions(provider, innerClass);
            assert !aggs.isEmpty();
            target.registerFunction(PROJECT, aggs.get(0).getName(), aggs);
          } else {
            Function fun;
            if (!isStatic) {
              // A non-static inner class's constructor takes the outer instance as its parameter,
              // hence the lookup by providerClass.
              fun = (Function) innerClass.getDeclaredConstructor(providerClass).newInstance(provider);
            } else {
              fun = (Function) innerClass.newInstance();
            }
            // Each function is given the context before it is registered as a single overload.
            fun.initialize(ctx);
            target.registerFunction(PROJECT, fun.getName(), Collections.singletonList(fun));
          }
        } catch (ReflectiveOperationException roe) {
          // A reflection failure is rethrown unchecked, which stops loading of the remaining
          // functions.
          throw new RuntimeException(roe);
        }
      }
    }
  }

  @Override
  public Map<String, List<? extends Function>> getFunctions(FunctionCategory category) {
    // Reflects only what the last initialize loaded.
    return cache.getFunctions(category);
  }
}
