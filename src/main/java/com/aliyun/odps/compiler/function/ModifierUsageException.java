/*
 * Package-private base for resolve errors about modifier use, holding the function and the
 * modifier involved. The non-null checks are asserts, so they apply only when assertions are
 * enabled.
 */
package com.aliyun.odps.compiler.function;

abstract class ModifierUsageException extends FunctionResolveException {
    ModifierType modifier;
    Function target;

    public ModifierUsageException(Function target, ModifierType modifier) {
        assert modifier != null;
        assert target != null;
        this.target = target;
        this.modifier = modifier;
    }

    public Function getFunction() {
        return target;
    }

    public ModifierType getModifier() {
        return modifier;
    }
}
