package com.aliyun.odps.meta2.aop;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 删除,从field指定的Map字段中移除.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@BindingAnnotation
@Target({ElementType.METHOD})
public @interface Delete {
  // 实体类型
  String type();

  // field为字段名
  String field();
}
