package com.aliyun.odps.compiler.type;

/**
 * Base of the type parameter constraints; the name describes the constraint in messages.
 */
public abstract class AbstractTypeParameterConstraint implements TypeParameterConstraint {
  private final String name;

  protected AbstractTypeParameterConstraint(String name) {
    // No null check here; a null name makes getName and toString return null.
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
