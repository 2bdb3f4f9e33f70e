/*
 * Wraps repeated AmpParamOrder annotations on a type or method into one value array.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface RepeatableAmpParamOrder {
    AmpParamOrder[] value();
}
