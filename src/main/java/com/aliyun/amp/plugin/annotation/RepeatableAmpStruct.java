/*
 * Holds repeated AmpStruct annotations on one type, and the compiler fills value with them left to
 * right.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface RepeatableAmpStruct {
    AmpStruct[] value();
}
