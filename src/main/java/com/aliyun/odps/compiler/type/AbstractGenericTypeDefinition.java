/*
 * Base for generic type definitions such as ARRAY or MAP that are not yet bound to concrete types.
 * A definition holds a name and its type parameters and is its own generic definition. instantiate
 * binds arguments to produce an InstantiatedGenericType. Two definitions are equal only if they
 * have the same class, name and parameter list.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;

public abstract class AbstractGenericTypeDefinition implements Type {
  String name;
  List<TypeParameter> typeParameters;

  public AbstractGenericTypeDefinition(String name, List<TypeParameter> typeParameters) {
    this.name = name;
    // Later methods use the parameter list without a null check, so it must be present; it may be
    // empty.
    assert typeParameters != null;
    this.typeParameters = typeParameters;
  }

  public String getName() {
    return name;
  }

  public boolean isPrimitive() {
    return false;
  }

  public boolean isTypeParameter() {
    return false;
  }

  public boolean isGenericType() {
    return true;
  }

  @Override
  public boolean isGenericTypeDefinition() {
    return true;
  }

  @Override
  public Type getGenericTypeDefinition() {
    return this;
  }

  @Override
  public List<TypeParameter> getTypeParameters() {
    return typeParameters;
  }

  @Override
  public List<Type> getTypeArguments() {
    return null;
  }

  @Override
  public boolean isUdtType() {
    return false;
  }

  @Override
  public Type instantiate(List<Type> typeArguments) {
    // The argument list is handed on as is, with no check here that its size matches the parameter
    // count.
    return new InstantiatedGenericType(this, typeArguments);
  }

  @Override
  public String toString() {
    // Writes the name and then the parameters' string forms, comma-separated inside angle
    // brackets, e.g. a name X with parameters A and B gives X<A,B>.
    StringBuilder buf = new StringBuilder(name);
    buf.append('<');
    boolean first = true;
    for (TypeParameter typeParam : getTypeParameters()) {
      if (first) {
        first = false;
      } else {
        buf.append(',');
      }
      buf.append(typeParam);
    }
    buf.append('>');
    return buf.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing concrete classes keeps two different definition subclasses from being equal even
    // when their name and parameters match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AbstractGenericTypeDefinition that = (AbstractGenericTypeDefinition) o;
    if (!name.equals(that.name)) {
      return false;
    }
    return typeParameters.equals(that.typeParameters);
  }

  @Override
  public int hashCode() {
    // Combines the same fields that equals compares, so equal definitions get equal hash codes.
    int result = name.hashCode();
    result = 31 * result + typeParameters.hashCode();
    return result;
  }
}
