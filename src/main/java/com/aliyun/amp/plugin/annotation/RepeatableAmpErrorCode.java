/*
 * Collects repeated AmpErrorCode annotations on a type, method or field, in the order they were
 * written.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface RepeatableAmpErrorCode {
    AmpErrorCode[] value();
}
