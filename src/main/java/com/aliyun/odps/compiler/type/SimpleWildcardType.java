package com.aliyun.odps.compiler.type;

import java.util.UUID;

public class SimpleWildcardType extends SimpleTypeParameter {

  /**
   * A random UUID as name gives each wildcard a name distinct from any other parameter, while it
   * prints as "?".
   */
  SimpleWildcardType(TypeParameterConstraint constraint) {
    /* use uuid to make the type parameter name impossible to duplicate */
    super(UUID.randomUUID().toString(), constraint);
  }

  @Override
  public String toString() {
    return "?";
  }
}
