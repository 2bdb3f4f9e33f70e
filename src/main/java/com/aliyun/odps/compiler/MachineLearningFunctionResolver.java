/*
 * Serves the built-in machine learning functions from BuiltInMachineLearningFunctions through a
 * SimpleFunctionResolver cache that initialize rebuilds and fills. Methods marked with
 * ODPSFunction are loaded by JavaMethodFunctionLoader and wrapped as JavaMethodScalarFunction,
 * while public non-abstract nested classes implementing Function are created by reflection. Both
 * kinds are registered in the cache under the fixed PROJECT key. Lookups and listings delegate to
 * the cache with that key, so initialize must run before them.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.JavaMethodScalarFunction;
import com.aliyun.odps.compiler.function.builtin.odps.ODPSFunction;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 机器学习算法
 */
public class MachineLearningFunctionResolver implements FunctionResolver {


  /**
   * 执行的上下文
   */
  FunctionExecutionContext context;

  /**
   * 底层的函数解析器，用于存放解析的对象
   */
  SimpleFunctionResolver cache = new SimpleFunctionResolver();


  /**
   * 机器学习内置算法默认没有project
   */
  private static final String PROJECT = "";

  /**
   * 环境初始化
   */
  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
    // A fresh cache on each initialize means a second call discards the functions loaded before
    // instead of adding to them.
    cache = new SimpleFunctionResolver();
    cache.initialize(context);

    loadBuiltInAlgos(context, cache);
  }

  /**
   * Nothing to prefetch, since all functions are loaded during initialize.
   */
  @Override
  public void preLookupFunction(Map<String, Set<String>> funcNames) { }

  @Override
  public List<? extends Function> lookupFunction(String project, String name,
      FunctionCategory category) {
    // The caller's project is ignored; every name is looked up under PROJECT, the key used when
    // loading.
    return cache.lookupFunction(PROJECT, name, category);
  }

  @Override
  public void registerFunction(String project, String name, List<? extends Function> overloads) {
    // Functions enter only through the cache during loading; with assertions enabled this throws
    // AssertionError, otherwise it does nothing.
    assert false;
  }

  @Override
  public List<? extends Function> remove(String project, String name) {
    assert false;
    return null;
  }

  // 注册BuiltInMachineLearningFunctions中的内置函数
  private static void loadBuiltInAlgos(FunctionExecutionContext ctx, FunctionResolver target) {
    for(Class providerClass : new Class[]{BuiltInMachineLearningFunctions.class}) {
      JavaMethodFunctionLoader
          .load(target, providerClass, ODPSFunction.class,
              new JavaMethodFunctionLoader.FunctionFactory() {
                @Override
                public Function create(String fullName, Class clazz, Method method, Annotation traits) {
                  // The annotation passed in is cast to ODPSFunction, and its determinism and
                  // forceFold flags are copied into the new function.
                  ODPSFunction scalarTraits = (ODPSFunction) traits;
                  return new JavaMethodScalarFunction(clazz, method, true,
                          scalarTraits.isDeterministic(), scalarTraits.forceFold());
                }
              });
    }

    registerInnerClassFunctions(BuiltInMachineLearningFunctions.class, ctx, target);
  }

  private static void registerInnerClassFunctions(Class providerClass, FunctionExecutionContext ctx,
      FunctionResolver target) {
    // getClasses returns public member classes and interfaces, inherited ones included; interfaces
    // carry the abstract modifier and so fail the check below.
    Class[] innerClasses = providerClass.getClasses();

    Object provider = null;
    for(Class innerClass : innerClasses) {
      int modifier = innerClass.getModifiers();
      // filter non public and abstract
      if(Modifier.isPublic(modifier) && !Modifier.isAbstract(modifier)) {
        if(Function.class.isAssignableFrom(innerClass)) {
          boolean isStatic = Modifier.isStatic(modifier);
          try {
            // One provider instance is created lazily, when the first non-static inner class is
            // met, and shared by all later ones; if it implements FunctionExecutionContextInsider
            // it receives ctx before use.
            if(!isStatic && provider == null) {
              // create provider instance
              provider = providerClass.newInstance();
              if(FunctionExecutionContextInsider.class.isAssignableFrom(providerClass)) {
                ((FunctionExecutionContextInsider) provider).initialize(ctx);
              }
            }

            Function fun;
            // A non-static inner class constructor takes the enclosing instance as its first
            // parameter, hence getDeclaredConstructor(providerClass).
            if(!isStatic) {
              // dynamic inner class, pass in outer class instance
              fun =
                  (Function) innerClass.getDeclaredConstructor(providerClass).newInstance(provider);
            } else {
              // static inner class
              fun = (Function) innerClass.newInstance();
            }
            fun.initialize(ctx);
            // Registration goes to target, which is the cache and not this resolver, with each
            // function as a single overload under its own name.
            target.registerFunction(PROJECT, fun.getName(), Collections.singletonList(fun));
          } catch (ReflectiveOperationException roe) {
            // A reflective failure aborts loading of the remaining classes.
            throw new RuntimeException(roe);
          }
        }
      }
    }
  }

  /**
   * 列举函数列表
   */
  @Override
  public Map<String, List<? extends Function>> getFunctions(FunctionCategory category) {
    return cache.getFunctions(category);
  }
}
