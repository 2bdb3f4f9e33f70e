/*
 * Wraps repeated AmpUnwrapped annotations on a field; FIELD is its only target, as it is for
 * AmpUnwrapped.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
public @interface RepeatableAmpUnwrapped {
    AmpUnwrapped[] value();
}
