/*
 * Gives a type parameter a fixed name and constraint set, and answers the type-kind queries as a
 * placeholder that is not a concrete type. Only isTypeParameter is true, and the generic-type
 * members return null. Visitors are dispatched through v.visit(this, p), and toString prints just
 * the name.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;
import java.util.Set;

/**
 * Base of type parameters: a name and the constraints a type argument must pass. A type parameter
 * is neither built in, generic nor comparable itself; a comparable constraint is checked on the
 * type arguments (TypeParameterResolver).
 */
public abstract class AbstractTypeParameter implements TypeParameter {
  private final String name;
  private final Set<TypeParameterConstraint> constraints;

  protected AbstractTypeParameter(String name, Set<TypeParameterConstraint> constraints) {
    // The assert only runs when assertions are enabled; otherwise null arguments are stored as
    // given.
    assert name != null && constraints != null;
    this.name = name;
    // The set is kept by reference, not copied, so later changes by the caller show through
    // getConstraints.
    this.constraints = constraints;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Set<TypeParameterConstraint> getConstraints() {
    return constraints;
  }

  @Override
  public boolean isComparable() {
    return false;
  }

  @Override
  public boolean isEqualityComparable() {
    return false;
  }

  @Override
  public boolean isBuiltIn() {
    return false;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  @Override
  public boolean isNumeric() {
    return false;
  }

  @Override
  public boolean isTypeParameter() {
    return true;
  }

  @Override
  public boolean isGenericType() {
    return false;
  }

  @Override
  public boolean isGenericTypeDefinition() {
    return false;
  }

  @Override
  public boolean isUdtType() {
    return false;
  }

  @Override
  public Type getGenericTypeDefinition() {
    return null;
  }

  @Override
  public List<TypeParameter> getTypeParameters() {
    return null;
  }

  @Override
  public List<Type> getTypeArguments() {
    return null;
  }

  @Override
  public Type instantiate(List<Type> typeArguments) {
    return null;
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    // The visit overload is chosen from the static type AbstractTypeParameter, so subclasses that
    // don't override accept all reach the same visit method.
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    return name;
  }
}
