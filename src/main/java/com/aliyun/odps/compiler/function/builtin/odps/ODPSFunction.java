/*
 * Runtime-visible marker for methods or types with two flags: isDeterministic, default true, and
 * forceFold, default false.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE})
public @interface ODPSFunction {
    boolean isDeterministic() default true;
    boolean forceFold() default false;
}
