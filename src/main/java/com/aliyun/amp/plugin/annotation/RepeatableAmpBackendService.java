/*
 * Wraps repeated AmpBackendService annotations on a type. Its TYPE target and CLASS retention must
 * stay compatible with AmpBackendService.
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
public @interface RepeatableAmpBackendService {
    AmpBackendService[] value();
}
