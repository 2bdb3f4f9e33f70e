/*
 * Annotation kept at runtime that bounds a parameter's value between a minimum and a maximum, each
 * of which can be inclusive or exclusive.
 */
package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数必须是在指定的范围内
 * 指定的值应该能够转换成长整形的，比如TINYINT/SMALLINT/INT/BIGINT
 * 必须是在指定的范围内[/(] [minValue, maxValue] [/)]
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface IsRange {
  // By default the bounds span the whole long range with both ends included, so an unset bound
  // imposes no limit.
  long minValue() default Long.MIN_VALUE;
  boolean minIncluded() default true;
  long maxValue() default Long.MAX_VALUE;
  boolean maxIncluded() default true;
}
