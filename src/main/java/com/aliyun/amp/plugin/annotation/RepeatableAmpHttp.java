/*
 * Groups repeated AmpHttp annotations on a method, so one method can carry several HTTP mappings.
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
public @interface RepeatableAmpHttp {
    AmpHttp[] value();
}
