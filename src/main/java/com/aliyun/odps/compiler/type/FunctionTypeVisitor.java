package com.aliyun.odps.compiler.type;

/**
 * The visitor interface for function type.
 */
public interface FunctionTypeVisitor<R, P> extends TypeVisitor<R, P> {
  /**
   * Visitor for FunctionType; FunctionType.accept casts to this interface.
   */
  R visit(FunctionType type, P param);
}
