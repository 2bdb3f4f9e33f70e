/*
 * Container for repeated AmpHttpParam. It targets parameters, fields and methods exactly as
 * AmpHttpParam does, so repetition works on all three.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface RepeatableAmpHttpParam {
    AmpHttpParam[] value();
}
