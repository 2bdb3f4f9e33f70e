/*
 * Runtime-visible field annotation describing a setting: whether it affects plans or results,
 * whether it is whitelisted or deprecated, whether session or cluster values may override the
 * project value, and its default.
 */
package com.aliyun.odps.compiler.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FlagProperty {

  final String DUMMY_VALUE = "dummy_value";

  /**
   * 该属性是否会影响计划生成的结果
   */
  boolean impactPlan() default false;

  /**
   * 该属性是否会影响运行时的结果
   */
  boolean impactResult() default false;

  /**
   * 该属性是否是一个外部白名单属性
   */
  boolean isExternalWhiteList() default false;

  /**
   * session是否能override project的值，即该属性能不能在session中设置
   */
  boolean isSessionOverrideProject() default true;

  /**
   * 该属性的值是否来自集群信息
   */
  boolean isPropertyFromClusterInfo() default false;

  /**
   * 集群的值是否能override project的值
   */
  boolean isClusterOverrideProject() default false;

  /**
   * whether the property is deprecated
   */
  boolean isDeprecated() default false;

  /**
   * Without an explicit default this returns DUMMY_VALUE, so an explicit empty-string default can
   * still be told apart from no default.
   */
  String defaultValue() default DUMMY_VALUE;
}
