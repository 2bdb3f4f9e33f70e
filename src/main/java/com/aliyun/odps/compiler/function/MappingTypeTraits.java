/*
 * Runtime-retained annotation for parameters or methods with three independent mapping flags
 * (injective, surjective, bijective), each false by default, readable through reflection.
 */
package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface MappingTypeTraits {
    public boolean isInjective() default false;

    public boolean isSurjective() default false;

    public boolean isBijective() default false;
}
