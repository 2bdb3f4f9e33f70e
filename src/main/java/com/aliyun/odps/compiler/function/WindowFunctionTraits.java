/*
 * Method annotation, readable by reflection at runtime, that gives a window function's traits:
 * deterministic and built-in default to true, star calls default to forbidden, and distinct,
 * windowing and ORDER BY default to optional.
 */
package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface WindowFunctionTraits {

  /**
   * 函数是否是确定性的
   */
  boolean isDeterministic() default true;

  // 是否为内置函数
  boolean isBuiltIn() default true;

  /**
   * 是否支持*形式调用
   */
  RequirementLevel star() default RequirementLevel.FORBIDDEN;

  /**
   * 是否支持distinct形式调用
   */
  RequirementLevel distinct() default RequirementLevel.OPTIONAL;

  /**
   * 是否支持开窗
   */
  RequirementLevel windowing() default RequirementLevel.OPTIONAL;

  /**
   * 是否支持窗口化排序
   */
  RequirementLevel orderBy() default RequirementLevel.OPTIONAL;
}
