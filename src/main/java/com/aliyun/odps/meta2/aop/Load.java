package com.aliyun.odps.meta2.aop;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 加载,结果写回field指定的字段.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@BindingAnnotation
@Target({ElementType.METHOD})
public @interface Load {
  // 实体类型
  String type();

  // field为字段名
  String field();
}
