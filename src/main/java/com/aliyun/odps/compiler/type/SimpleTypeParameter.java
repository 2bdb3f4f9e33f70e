/*
 * Concrete type parameter that reports itself as neither primitive nor equality comparable. The
 * shorter constructors wrap a single constraint, or none, in a new mutable HashSet.
 */
package com.aliyun.odps.compiler.type;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SimpleTypeParameter extends AbstractTypeParameter {

  public SimpleTypeParameter(String name, Set<TypeParameterConstraint> constraints) {
    super(name, constraints);
  }

  public SimpleTypeParameter(String name, TypeParameterConstraint constraint) {
    this(name, new HashSet<>(Collections.singletonList(constraint)));
  }

  public SimpleTypeParameter(String name) {
    this(name, new HashSet<>());
  }

  @Override
  public boolean isEqualityComparable() {
    return false;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }
}
