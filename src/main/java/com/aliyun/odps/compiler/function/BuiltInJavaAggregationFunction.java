/*
 * Turns each public evaluator class nested in a built-in aggregation class into one overload of
 * that function. loadFunctions makes one new instance of the aggregation class per evaluator and
 * calls create on it. create reads the traits annotation and builds the
 * JavaAggregationEvaluatorFunction that answers name, signature, resolve and the trait queries.
 * invoke builds a new evaluator from the resolved signature on each call. create must run before
 * any getter, and initialize passes the context on to the inner function.
 */
package com.aliyun.odps.compiler.function;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BuiltInJavaAggregationFunction implements AggregationFunction {
  JavaAggregationEvaluatorFunction fun;
  Class<? extends JavaAggregationEvaluator> evaluatorClass;
  FunctionExecutionContext context;

  // carries the default values of AggregationFunctionTraits
  @AggregationFunctionTraits
  private static class AnnotationDefaultValue {
  }

  protected BuiltInJavaAggregationFunction() {

  }

  private void create(String name, Class<? extends JavaAggregationEvaluator> clazz) {
    clazz.getDeclaredClasses();
    this.evaluatorClass = clazz;
    Class<?> outerClass = clazz.getDeclaringClass();
    // The evaluator must be a nested class; its declaring class is also passed on as the function
    // class.
    assert (outerClass != null);
    // Lookup order is the evaluator class, then its enclosing class, then the defaults, so an
    // annotation on the evaluator wins over one on the outer class.
    AggregationFunctionTraits traits = clazz.getAnnotation(AggregationFunctionTraits.class);
    if (traits == null) {
      traits = outerClass.getAnnotation(AggregationFunctionTraits.class);
    }
    if (traits == null) {
      traits = AnnotationDefaultValue.class.getAnnotation(AggregationFunctionTraits.class);
    }
    // distinct, star不可能为null
    this.fun = new JavaAggregationEvaluatorFunction(name,
        (Class<? extends AggregationFunction>) clazz.getDeclaringClass(), this,
        clazz, traits.distinct(), traits.star(), true,
        traits.isDeterministic(), traits.isOrderSensitive(), traits.ignoreNulls());
  }

  @Override
  public String getName() {
    return fun.getName();
  }


  public static List<BuiltInJavaAggregationFunction> loadFunctions(Object provider, Class<? extends BuiltInJavaAggregationFunction> clazz) {
    // getClasses returns only public member classes, inherited ones included, so a non-public
    // evaluator is never loaded.
    Class<?>[] innerClasses = clazz.getClasses();
    List<BuiltInJavaAggregationFunction> overloads = new ArrayList<>();
    for (Class<?> innerClass : innerClasses) {
      int modifier = innerClass.getModifiers();
      if (!Modifier.isAbstract(modifier) && JavaAggregationEvaluator.class.isAssignableFrom(innerClass)) {
        BuiltInJavaAggregationFunction fun;
        try {
          // A non-static member clazz has a constructor taking its enclosing instance.
          if (clazz.getDeclaringClass() != null && !Modifier.isStatic(clazz.getModifiers())) {
            // provider must be an instance of the enclosing class, or this call fails.
            fun = clazz.getDeclaredConstructor(clazz.getDeclaringClass()).newInstance(provider);
          } else {
            fun =  clazz.newInstance();
          }
          // Every overload takes the outer class's simple name in upper case, e.g. each evaluator
          // inside Sum is registered as SUM.
          String name = clazz.getSimpleName().toUpperCase();
          fun.create(name, (Class<JavaAggregationEvaluator>) innerClass);
        } catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
          throw new RuntimeException(e);
        }

        overloads.add(fun);
      }
    }

    return overloads;
  }


  @Override
  public FunctionSignature getSignature() {
    return fun.getSignature();
  }

  @Override
  public ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo arguments,
                                                      Collection<FunctionResolveException> resolveErrors) {
    return fun.resolve(arguments, resolveErrors);
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    try {
      // The evaluator needs a public constructor that takes the resolved signature; a signature of
      // another type fails the cast.
      Constructor ctor = evaluatorClass.getConstructor(JavaResolvedAggregationFunctionSignature.class);
      return ctor.newInstance((JavaResolvedAggregationFunctionSignature) resolvedSig);
    }   catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean isBuiltIn() {
    return fun.isBuiltIn();
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.AGGREGATOR;
  }

  @Override
  public boolean isDeterministic() {
    return fun.isDeterministic();
  }

  @Override
  public boolean isOrderSensitive() {
    return fun.isOrderSensitive();
  }

  @Override
  public boolean[] ignoreNulls() {
    return fun.ignoreNulls();
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
    fun.initialize(context);
  }

  @Override
  public String toString() {
    return getSignature().toString();
  }
}
