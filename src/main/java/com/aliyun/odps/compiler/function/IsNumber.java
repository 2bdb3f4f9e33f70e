/*
 * Annotation kept at runtime for parameters and type parameters; its allowString flag defaults to
 * true.
 */
package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.TYPE_PARAMETER})
public @interface IsNumber {
  boolean allowString() default true;
}
