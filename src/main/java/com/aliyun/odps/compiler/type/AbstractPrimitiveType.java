/*
 * Base for non-generic built-in types. Each of them is primitive, built in, not a type parameter
 * and not generic, and all generic accessors return null. Subclasses supply the name, the
 * comparability flags and isSimple, and the name is also the string form.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;

public abstract class AbstractPrimitiveType implements Type {
  /**
   * The default category is the concrete class; a subclass can override it to group related types
   * into one category.
   */
  public Class getCategoryClass() {
    return getClass();
  }

  public boolean isBuiltIn() {
    return true;
  }

  public boolean isPrimitive() {
    return true;
  }

  public boolean isTypeParameter() {
    return false;
  }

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

  abstract public boolean isSimple();

  public String toString() {
    return getName();
  }
}
