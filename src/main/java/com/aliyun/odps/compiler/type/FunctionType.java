package com.aliyun.odps.compiler.type;

import java.util.List;

/**
 * FunctionType represents a function type in the type system.
 */
public class FunctionType implements Type {
  private final List<Type> params;
  private final Type returnType;
  private List<Type> typeArgs;
  private FunctionTypeDefinition def;
  private FunctionTypeResolver resolver;

  /**
   * Create a function type.
   * @param params function params' types
   * @param returnType function return type
   */
  public FunctionType(List<Type> params, Type returnType) {
    // The constructor builds its own definition from the same params and return type; with that
    // definition null, isTypeParameter and the other delegating methods would throw.
    this(params, returnType, null, new FunctionTypeDefinition(params, returnType, null));
  }

  /**
   * Create a function type.
   * @param params function params' types
   * @param returnType function return type
   * @param typeArgs function type's type arguments
   * @param def function type's type definition
   */
  public FunctionType(List<Type> params, Type returnType, List<Type> typeArgs,
                      FunctionTypeDefinition def) {
    this.params = params;
    this.returnType = returnType;
    this.typeArgs = typeArgs;
    this.def = def;
  }

  @Override
  public String getName() {
    return getName(new StringBuilder(32));
  }

  /**
   * Renders the form "FUNCTION(p1,p2=>ret)"; with null params this becomes "FUNCTION(=>ret)". The
   * same builder is returned as a string, so the caller's buffer also keeps the text.
   */
  public String getName(StringBuilder sb) {
    sb.append("FUNCTION(");
    if (params != null) {
      for (int i = 0; i < params.size(); ++i) {
        if (i != 0) {
          sb.append(",");
        }
        sb.append(params.get(i));
      }
    }
    sb.append("=>").append(returnType).append(")");
    return sb.toString();
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * Get the function's params types.
   * @return the function's params types
   */
  public List<Type> getParams() {
    return params;
  }

  /**
   * Get the function's return type.
   * @return the function's return type
   */
  public Type getReturnType() {
    return returnType;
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

  /**
   * Generic-related queries forward to def; typeArgs may be null when the one-argument-list
   * constructor was used.
   */
  @Override
  public boolean isTypeParameter() {
    return def.isTypeParameter();
  }

  @Override
  public boolean isGenericType() {
    return def.isGenericTypeDefinition();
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
    return def;
  }

  @Override
  public List<TypeParameter> getTypeParameters() {
    return def.getTypeParameters();
  }

  @Override
  public List<Type> getTypeArguments() {
    return typeArgs;
  }

  @Override
  public Type instantiate(List<Type> typeArguments) {
    // Instantiation always goes through the definition, so the type arguments held by this
    // instance play no part.
    return def.instantiate(typeArguments);
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    // The cast throws ClassCastException unless the visitor also implements FunctionTypeVisitor.
    return ((FunctionTypeVisitor<R, P>)v).visit(this, p);
  }

  /**
   * Get the resolver of a function type.
   * @return function type resolver
   */
  public FunctionTypeResolver getResolver() {
    return resolver;
  }

  public void setResolver(FunctionTypeResolver resolver) {
    this.resolver = resolver;
  }

  /**
   * Interface FunctionTypeResolver.
   */
  public interface FunctionTypeResolver {
    /**
     * Resolve a concrete function type from a list of type arguments' types.
     * @param typeArgTypes the type arguments' types
     * @return the concrete function type
     */
    FunctionType resolve(List<Type> typeArgTypes);

    /**
     * Check whether the argType is compatible with the paramType or not.
     * @param argType argument type
     * @param paramType parameter type
     * @return result
     */
    boolean checkCompatibility(Type argType, Type paramType);
  }
}
