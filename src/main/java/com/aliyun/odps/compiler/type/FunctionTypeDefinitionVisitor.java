package com.aliyun.odps.compiler.type;

/**
 * The visitor interface for function type definition.
 */
public interface FunctionTypeDefinitionVisitor<R, P> extends TypeVisitor<R, P> {
  /**
   * Adds a visit overload for function type definitions to the base visitor.
   */
  R visit(FunctionTypeDefinition type, P param);
}
