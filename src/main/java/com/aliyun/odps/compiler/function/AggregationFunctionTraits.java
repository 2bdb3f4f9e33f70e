/*
 * Annotation kept at runtime so that reflection can read it. It describes a Java aggregation
 * function on a type or method, and BuiltInJavaAggregationFunction reads it from the evaluator
 * class or its enclosing class.
 */
package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface AggregationFunctionTraits {
  /**
   * 相同的参数输入是否返回相同的结果
   */
  boolean isDeterministic() default true;
  boolean isBuiltin() default true;
  /**
   * star参数的要求级别
   */
  RequirementLevel star() default RequirementLevel.FORBIDDEN;
  /**
   * distinct的要求级别
   */
  RequirementLevel distinct() default RequirementLevel.OPTIONAL;
  /**
   * 函数评估时是否要求输入有序
   */
  boolean isOrderSensitive() default false;
  /**
   * 标识该函数各个参数是否忽略空值
   */
  boolean[] ignoreNulls() default {};
}
