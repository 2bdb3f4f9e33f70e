/*
 * A method annotation with no elements, kept at run time so that reflection can find it.
 */
package com.aliyun.odps.compiler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ParsingFunction {
    
}
