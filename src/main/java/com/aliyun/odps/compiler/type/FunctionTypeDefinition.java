/*
 * Describes a function signature whose parameter and return types may mention type parameters, and
 * turns it into a concrete FunctionType by substitution. instantiate passes each parameter type
 * and the return type through bind. bind swaps a type parameter for the argument at the same
 * index, rebuilds nested function types, and re-instantiates already-applied generic types with
 * bound arguments. The resulting FunctionType keeps the arguments and a link back to this
 * definition. A definition counts as generic only when it has at least one type parameter.
 */
package com.aliyun.odps.compiler.type;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of a function type: parameter types and a return type that may refer to the
 * definition's type parameters. Instantiating it binds those parameters and yields a FunctionType.
 */
public class FunctionTypeDefinition implements Type {
  private final List<Type> params;
  private final Type returnType;
  private final List<TypeParameter> typeParameters;

  public FunctionTypeDefinition(List<Type> params, Type returnType, List<TypeParameter> typeParameters) {
    this.params = params;
    this.returnType = returnType;
    this.typeParameters = typeParameters;
  }

  public List<Type> getParams() {
    return params;
  }

  public Type getReturnType() {
    return returnType;
  }

  @Override
  public String getName() {
    return "FUNCTION";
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
    return false;
  }

  @Override
  public boolean isGenericType() {
    return isGenericTypeDefinition();
  }

  @Override
  public boolean isGenericTypeDefinition() {
    return typeParameters != null && !typeParameters.isEmpty();
  }

  @Override
  public boolean isUdtType() {
    return false;
  }

  @Override
  public Type getGenericTypeDefinition() {
    // Only a generic definition is its own generic definition; a non-generic one reports null.
    return isGenericTypeDefinition() ? this : null;
  }

  @Override
  public List<TypeParameter> getTypeParameters() {
    return typeParameters;
  }

  @Override
  public List<Type> getTypeArguments() {
    // A definition carries no bound arguments; those are held by the FunctionType that instantiate
    // builds.
    return null;
  }

  /**
   * Replaces each type parameter of this definition by the argument at its position, in the
   * parameter types and the return type, also inside generic and function types.
   */
  @Override
  public FunctionType instantiate(List<Type> typeArguments) {
    List<Type> newParams = null;
    // A null parameter list stays null in the result rather than becoming empty.
    if (params != null) {
      newParams = new ArrayList<>(params.size());
      for (Type param : params) {
        newParams.add(bind(param, typeArguments));
      }
    }
    return new FunctionType(newParams, bind(returnType, typeArguments), typeArguments, this);
  }

  private Type bind(Type type, List<Type> typeArguments) {
    // With no arguments or no parameters there is nothing to substitute, so the type comes back
    // unchanged.
    if (type == null || typeArguments == null || typeParameters == null) {
      return type;
    }
    if (type.isTypeParameter()) {
      // Lookup uses the parameter's equals; e.g. with parameters (T, U) and arguments (INT,
      // STRING), U maps to STRING, while a parameter with no argument at its index stays as is.
      int index = typeParameters.indexOf(type);
      if (index >= 0 && index < typeArguments.size()) {
        return typeArguments.get(index);
      }
      return type;
    }
    if (type instanceof FunctionType) {
      FunctionType fun = (FunctionType) type;
      List<Type> funParams = null;
      if (fun.getParams() != null) {
        funParams = new ArrayList<>(fun.getParams().size());
        for (Type p : fun.getParams()) {
          funParams.add(bind(p, typeArguments));
        }
      }
      // Nested function types are rebuilt from their bound parts only, without type arguments or a
      // definition link.
      return new FunctionType(funParams, bind(fun.getReturnType(), typeArguments));
    }
    // Only applied generic types are rebuilt, from their definition with each argument bound; a
    // generic definition itself falls through unchanged.
    if (type.isGenericType() && !type.isGenericTypeDefinition() && type.getTypeArguments() != null) {
      List<Type> args = new ArrayList<>(type.getTypeArguments().size());
      for (Type arg : type.getTypeArguments()) {
        args.add(bind(arg, typeArguments));
      }
      return type.getGenericTypeDefinition().instantiate(args);
    }
    return type;
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    // The cast throws ClassCastException unless the visitor also implements
    // FunctionTypeDefinitionVisitor, as FunctionType does for its own visitor.
    return ((FunctionTypeDefinitionVisitor<R, P>) v).visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("FUNCTION(");
    if (params != null) {
      for (int i = 0; i < params.size(); ++i) {
        if (i != 0) {
          sb.append(",");
        }
        sb.append(params.get(i));
      }
    }
    // Gives e.g. FUNCTION(A,B=>R) from the types' own strings; null parameters give FUNCTION(=>R).
    return sb.append("=>").append(returnType).append(")").toString();
  }
}
