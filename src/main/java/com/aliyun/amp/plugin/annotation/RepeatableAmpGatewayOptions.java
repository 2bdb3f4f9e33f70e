/*
 * Container for repeated AmpGatewayOptions on a method. It must be @Documented because
 * AmpGatewayOptions itself is @Documented.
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
public @interface RepeatableAmpGatewayOptions {
    AmpGatewayOptions[] value();
}
