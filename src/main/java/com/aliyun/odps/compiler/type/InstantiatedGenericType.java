/*
 * Represents a generic type definition applied to concrete type arguments, one argument for each
 * of the definition's parameters. Comparability and equality-comparability hold only when the
 * definition and every argument allow them. The name is built from the definition's name and the
 * arguments. Equality and hashing combine the definition with the ordered argument list. An
 * instance is already instantiated: calling instantiate again trips the assertion, or returns null
 * when assertions are off.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;

public class InstantiatedGenericType implements Type {
  final AbstractGenericTypeDefinition typeDef;
  final List<Type> typeArguments;

  InstantiatedGenericType(AbstractGenericTypeDefinition typeDef, List<Type> typeArgs) {
    // The constructor is package-private, and the argument count must match the definition's
    // parameter count.
    assert typeDef.getTypeParameters().size() == typeArgs.size();
    this.typeDef = typeDef;
    this.typeArguments = typeArgs;
  }

  @Override
  public boolean isComparable() {
    // One argument is enough to veto: if an argument is a FunctionType, which is never comparable,
    // the whole instantiation is not comparable either.
    if (!typeDef.isComparable()) {
      return false;
    }
    for (Type arg : typeArguments) {
      if (!arg.isComparable()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isEqualityComparable() {
    if (!typeDef.isEqualityComparable()) {
      return false;
    }
    for (Type arg : typeArguments) {
      if (!arg.isEqualityComparable()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isBuiltIn() {
    return typeDef.isBuiltIn();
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
  public String getName() {
    return toString();
  }

  @Override
  public boolean isTypeParameter() {
    return false;
  }

  @Override
  public boolean isGenericType() {
    return true;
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
    return typeDef;
  }

  @Override
  public List<TypeParameter> getTypeParameters() {
    return typeDef.getTypeParameters();
  }

  @Override
  public List<Type> getTypeArguments() {
    return typeArguments;
  }

  @Override
  public Type instantiate(List<Type> typeArguments) {
    assert false;
    return null;
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // Produces the form Name<a,b>, where a and b are the arguments' own string forms, separated by
    // commas without spaces.
    StringBuilder buf = new StringBuilder(typeDef.getName());
    buf.append('<');
    boolean first = true;
    for (Type typeArg : getTypeArguments()) {
      if (first) {
        first = false;
      } else {
        buf.append(',');
      }
      buf.append(typeArg);
    }
    buf.append('>');
    return buf.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    InstantiatedGenericType that = (InstantiatedGenericType) o;

    // Argument lists are compared element by element in order, which matches the 31-based
    // combination in hashCode.
    if (!typeDef.equals(that.typeDef)) return false;
    return typeArguments.equals(that.typeArguments);
  }

  @Override
  public int hashCode() {
    int result = typeDef.hashCode();
    result = 31 * result + typeArguments.hashCode();
    return result;
  }
}
