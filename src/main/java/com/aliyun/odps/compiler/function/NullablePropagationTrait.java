/*
 * Immutable parameter trait pairing two NotNullInferenceStrategy values, returned by
 * propagateNullable and propagateNotNullable. Its package-private constructor limits creation to
 * this package.
 */
package com.aliyun.odps.compiler.function;

public class NullablePropagationTrait implements FunctionParameterTrait {
    private final NotNullInferenceStrategy nullable;
    private final NotNullInferenceStrategy notNullable;

    NullablePropagationTrait(NotNullInferenceStrategy nullable, NotNullInferenceStrategy notNullable) {
        this.nullable = nullable;
        this.notNullable = notNullable;
    }

    public NotNullInferenceStrategy propagateNullable() {
        return nullable;
    }

    public NotNullInferenceStrategy propagateNotNullable() {
        return notNullable;
    }
}
