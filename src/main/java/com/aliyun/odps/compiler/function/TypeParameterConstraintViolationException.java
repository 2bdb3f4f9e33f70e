/*
 * Resolution failure raised when an argument's type breaks a constraint on a type parameter. It
 * records the argument index through its parent, along with the offending type and the broken
 * constraint, so the error can report all three.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeParameterConstraint;

public class TypeParameterConstraintViolationException extends FunctionResolveArgumentException {

  Type actualType;
  TypeParameterConstraint constraint;

  public TypeParameterConstraintViolationException(int argumentIndex, Type actualType, TypeParameterConstraint constraint) {
    super(argumentIndex);
    this.actualType = actualType;
    this.constraint = constraint;
  }

  public Type getActualType() {
    return actualType;
  }

  public TypeParameterConstraint getConstraint() {
    return constraint;
  }
}
