/*
 * Annotation kept at runtime on methods or types that marks a table function as deterministic and
 * as built-in. Both flags default to true, so only a false value needs to be written.
 */
package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface TableFunctionTraits {
  boolean isDeterministic() default true;
  boolean isBuiltIn() default true;
}
