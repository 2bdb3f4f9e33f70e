/*
 * Modifier usage error for a function and a modifier; it adds nothing to its parent.
 */
package com.aliyun.odps.compiler.function;

/**
 * 意外的函数附加属性
 */
public class UnexpectedModifierException extends ModifierUsageException {

  public UnexpectedModifierException(Function target, ModifierType modifier) {
    super(target, modifier);
  }

}
