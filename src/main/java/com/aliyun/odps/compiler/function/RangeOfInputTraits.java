package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RangeOfInputTraits is used to denote that the value range of return value.
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface RangeOfInputTraits {
    // The RangeOfInput subclass that implements inference for the annotated function.
    Class<? extends RangeOfInput> value();

    // if available, return input range when applyRangeOfInput() cannot be inferred by RangeOfInputApplier
    // usually, valid for limiting range of values of `col op literal`
    // e.g. col is Integer, `100 - col > 90` can be inferred directly
    // however, `col - 100 > 0` cannot be inferred by value range
    // if available is true, we can still infer roi of applyRangeOfInput().
    boolean available() default false;
}
