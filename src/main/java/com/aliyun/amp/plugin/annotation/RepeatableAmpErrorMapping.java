/*
 * Holds several AmpErrorMapping annotations placed on one type, method or field; the compiler
 * creates it from the repeated uses.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface RepeatableAmpErrorMapping {
    AmpErrorMapping[] value();
}
