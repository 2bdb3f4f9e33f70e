/*
 * Runtime annotation holding two inference strategies: nulls defaults to ANY and notNulls to NONE.
 */
package com.aliyun.odps.compiler.function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NullPropagation {
    NotNullInferenceStrategy nulls() default NotNullInferenceStrategy.ANY;
    NotNullInferenceStrategy notNulls() default NotNullInferenceStrategy.NONE;
}
