/*
 * The compiler builds this container when AmpApi is repeated on a method, and it holds the copies
 * in left-to-right order.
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
public @interface RepeatableAmpApi {
    AmpApi[] value();
}
