/*
 * Annotation kept at runtime on a method, naming a class that computes a return type from the
 * arguments of a call.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TypeResolver {
  /**
   * The named class must be a java.util.function.Function that maps FunctionArgumentsInfo to Type.
   */
  Class<? extends java.util.function.Function<FunctionArgumentsInfo, Type>> value();
}
