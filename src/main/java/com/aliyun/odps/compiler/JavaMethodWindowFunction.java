/*
 * Adapts a Java method to a window function. The distinct and star requirement levels become the
 * method's modifiers, while the order-by and windowing levels are kept on the instance and
 * reported through the WindowFunction queries. resolve reuses the superclass resolution and
 * rewraps its result as an aggregation signature.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.JavaMethodFunction;
import com.aliyun.odps.compiler.function.ModifierType;
import com.aliyun.odps.compiler.function.RequirementLevel;
import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.WindowFunction;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a window function implemented in Java.
 */
public class JavaMethodWindowFunction extends JavaMethodFunction implements WindowFunction {

  RequirementLevel orderBy;
  RequirementLevel windowing;
  JavaMethodWindowFunction(Class clazz,
                           Method method,
                           RequirementLevel distinct,
                           RequirementLevel star,
                           RequirementLevel orderBy,
                           RequirementLevel windowing,
                           boolean isBuiltIn, boolean deterministic) {
    super(clazz, method, isBuiltIn, deterministic, getModifiers(distinct, star));
    this.orderBy = orderBy;
    this.windowing = windowing;
  }

  /**
   * Builds a fresh map that holds both keys even when a level is null, since HashMap accepts null
   * values.
   */
  static Map<ModifierType, RequirementLevel> getModifiers(RequirementLevel distinct,
                                                          RequirementLevel star) {
    Map<ModifierType, RequirementLevel> m = new HashMap<>();
    m.put(ModifierType.DISTINCT, distinct);
    m.put(ModifierType.STAR, star);
    return m;
  }

  @Override
  public ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo arguments,
                                                      Collection<FunctionResolveException> resolveErrors) {
    // The resolved return type is passed for both type positions of the aggregation signature.
    ResolvedFunctionSignature sig = super.resolve(arguments, resolveErrors);
    return new SimpleResolvedAggregationFunctionSignature(
        sig.getTarget(), sig.getExpectedArgumentTypes(),
        sig.getReturnType(), sig.getReturnType());
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.WINDOW;
  }


  @Override
  public RequirementLevel orderByRequirement() {
    return orderBy;
  }

  @Override
  public boolean allowWindowing() {
    // Windowing is allowed for OPTIONAL or MANDATORY; any other level, or null, disallows it.
    return windowing == RequirementLevel.OPTIONAL || windowing == RequirementLevel.MANDATORY;
  }
}
