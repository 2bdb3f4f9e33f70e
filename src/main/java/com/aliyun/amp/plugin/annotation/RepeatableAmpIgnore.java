/*
 * Wraps repeated AmpIgnore. Because it has no PARAMETER target, AmpIgnore can repeat on types,
 * methods and fields but not on parameters.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface RepeatableAmpIgnore {
    AmpIgnore[] value();
}
