package com.aliyun.odps.compiler.function;

/**
 * Chooses how a function's result nullability is inferred from its parameters; NullPropagation
 * applies one strategy to nullable and one to non-nullable results.
 */
public enum NotNullInferenceStrategy {
    /**
     * If return type is not void, must be nullable.
     */
    NONE,
    /**
     * If return type is not void, must be non-nullable all parameter.
     */
    ALL,
    /**
     * If return type is not void, must be non-nullable any parameter.
     */
    ANY,
    /**
     * If return type is not void,
     * it must exclude the possibility that the parameter of the integer type is Integer.MIN_VALUE or Long.MIN_VALUE.
     */
    NO_MIN_VALUE,
    /**
     * If return type is Complex Type (Array or Struct), do as ALL, otherwise do as NONE.
     */
    COMPLEX_TYPE
}
