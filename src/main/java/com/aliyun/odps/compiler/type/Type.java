package com.aliyun.odps.compiler.type;

import java.util.List;

/**
 * Type<br/> <br/> The subclass of {@linkplain Type} may extend from the root interface. It may also use the built in
 * classes in this package as the super class.
 *
 */
public interface Type {

  boolean isComparable();

  boolean isEqualityComparable();

  boolean isBuiltIn();

  boolean isPrimitive();

  boolean isNumeric();

  String getName();

  boolean isTypeParameter();

  boolean isGenericType();

  boolean isGenericTypeDefinition();

  boolean isUdtType();

  /**
   * Try to get its generic type definition. If it's not a generic type, {@code null} should be returned.
   */
  Type getGenericTypeDefinition();

  List<TypeParameter> getTypeParameters();

  List<Type> getTypeArguments();

  /**
   * Callers must handle a null result from types that are not generic definitions.
   */
  Type instantiate(List<Type> typeArguments);

  <R, P> R accept(TypeVisitor<R, P> v, P p);
}
