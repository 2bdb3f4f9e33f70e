/*
 * Container for repeated AmpRateLimit on a method. Its retention may not be shorter than
 * AmpRateLimit's, so CLASS is the minimum here.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface RepeatableAmpRateLimit {
    AmpRateLimit[] value();
}
