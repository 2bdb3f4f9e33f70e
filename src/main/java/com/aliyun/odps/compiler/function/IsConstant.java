/*
 * Annotation kept at runtime for method parameters; its expect string defaults to an empty string.
 */
package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface IsConstant {
  String expect() default "";
}
