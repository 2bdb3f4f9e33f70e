/*
 * Runtime-retained annotation, allowed only on types, carrying a required array of strings.
 */
package com.aliyun.odps.udf.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Resolve {
  String[] value();
}
