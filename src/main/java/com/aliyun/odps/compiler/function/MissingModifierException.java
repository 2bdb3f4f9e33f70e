/*
 * Resolve error for a function used without a modifier it requires; the base class stores the
 * function and the modifier.
 */
package com.aliyun.odps.compiler.function;

public class MissingModifierException extends ModifierUsageException {
    public MissingModifierException(Function target, ModifierType modifier) {
        super(target, modifier);
    }
}
