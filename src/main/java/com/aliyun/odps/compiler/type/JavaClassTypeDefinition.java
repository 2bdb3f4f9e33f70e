/*
 * Models a Java class as a type definition, built from its reflected type variables and handed out
 * as concrete class types. The definition must be constructed and then given its per-parameter
 * constraints through init before instantiate runs on a generic class, because init creates the
 * static context and instantiate reads the constraints. A non-generic class always yields one
 * shared instance. A generic class yields one instance per distinct list of unwrapped type
 * arguments, and only after the argument count and every constraint pass. Most Type queries on the
 * definition itself return fixed false or null values.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.FunctionTypeArgumentSizeException;
import com.aliyun.odps.compiler.function.TypeParameterConstraintViolationException;

import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaClassTypeDefinition implements Type {
  private Class<?> javaClassObject;
  private LanguageExtension<java.lang.reflect.Type, Class> extension;
  /**
   * Read from the class in the constructor; a non-empty array is what makes this definition
   * generic everywhere below.
   */
  private TypeVariable[] typeVariables;
  private List<TypeParameter> typeParameters;
  /**
   * Indexed by type-parameter position. instantiate tests argument i against entry i, so it must
   * hold at least one entry per type variable.
   */
  private TypeParameterConstraint[] constants;
  private JavaClassType staticContext;
  private JavaClassType defaultInstance;

  JavaClassTypeDefinition(LanguageExtension<java.lang.reflect.Type, Class> extension,
      Class<?> clazz) {
    this.javaClassObject = clazz;
    this.extension = extension;
    this.typeVariables = javaClassObject.getTypeParameters();
  }

  /**
   * Builds the static context with no type arguments, then, for a generic class, resolves each
   * type variable into a TypeParameter and gives the static context one default argument per
   * variable.
   */
  public void init(TypeParameterConstraint[] constants){
    this.constants = constants;

    this.staticContext = new JavaClassTypeImpl(this, null, true);
    List<Type> typeArgs = null;
    if (this.typeVariables.length > 0) {
      this.typeParameters = new ArrayList<>(this.typeVariables.length);
      for (TypeVariable tv : this.typeVariables) {
        this.typeParameters.add((TypeParameter) extension.resolveType(tv));
      }

      typeArgs = new ArrayList<Type>(this.typeVariables.length);
      for (TypeVariable tv : this.typeVariables) {
        // A variable with exactly one bound defaults to that bound, so for Box<T extends Number>
        // the static context gets [Number]. A variable with several bounds, as in <T extends A &
        // B>, falls back to Object.
        java.lang.reflect.Type[] bounds = tv.getBounds();
        if (bounds != null && bounds.length == 1) {
          typeArgs.add(extension.resolveType(bounds[0]));
        }else {
          typeArgs.add(extension.resolveType(Object.class));
        }
      }

      ((JavaClassTypeImpl) this.staticContext).setTypeArgs(typeArgs);
    }
  }

  JavaClassType getStaticContext(){
    return this.staticContext;
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return null;
  }

  @Override
  public List<Type> getTypeArguments() {
    return null;
  }

  // cache of instances keyed by their unboxed type arguments
  private Map<ArrayList<Type>, JavaClassType> instantiated = new HashMap<>();
  public JavaClassType instantiate(List<Type> typeArgs) {
    if (!isGenericTypeDefinition()) {
      if(defaultInstance == null){
        // Created lazily and reused, so every call on a non-generic class returns the same
        // instance, and the given arguments are ignored.
        defaultInstance = new JavaClassTypeImpl(this, null, false);
      }
      return defaultInstance;
    }

    // generic type, check type parameter constants
    ArrayList<Type> typeArguments = new ArrayList<>(typeArgs.size());
    ArrayList<Type> realTypeArgs = new ArrayList<>(typeArgs.size());
    for (Type typeArg : typeArgs) {
      Type boxingType = extension.getBoxingType(typeArg);
      realTypeArgs.add(boxingType);
      typeArguments.add(boxingType instanceof WrapperType ? ((WrapperType) boxingType).toNativeType() : boxingType);
    }

    // The cache is consulted before the size check, but only validated lists are ever stored, so a
    // hit is always a correctly sized, constraint-passing list.
    JavaClassType ret = instantiated.get(typeArguments);
    if (ret != null) {
      return ret;
    }
    // For Map<K,V> given one argument this throws with (1, 2), the supplied count followed by the
    // expected count.
    if (this.typeVariables.length != typeArguments.size()) {
      throw new FunctionTypeArgumentSizeException(typeArguments.size(), this.typeVariables.length);
    }
    // The instance is built before the constraint loop. If a constraint fails, the exception
    // discards it and nothing is cached.
    JavaClassType instance = new JavaClassTypeImpl(this, realTypeArgs, false);
    for (int i = 0; i < this.typeVariables.length; i++) {
      if (!this.constants[i].test(typeArguments.get(i))) {
        throw new TypeParameterConstraintViolationException(i, typeArguments.get(i), this.constants[i]);
      }
    }
    // Cached only once the constraints hold, so arguments that break one throw on every call.
    instantiated.put(typeArguments, instance);
    return instance;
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
  public String getName() {
    return getJavaClassObject().getCanonicalName();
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
    // Null-safe, though the constructor always fills the array; a class with no type variables
    // counts as non-generic.
    return typeVariables != null && typeVariables.length > 0;
  }

  @Override
  public boolean isUdtType() {
    return false;
  }

  @Override
  public Type getGenericTypeDefinition() {
    return this;
  }

  @Override
  public List<TypeParameter> getTypeParameters() {
    return typeParameters;
  }

  public LanguageExtension<java.lang.reflect.Type, Class> getLanguageExtension() {
    return extension;
  }

  public Class<?> getJavaClassObject(){
    return this.javaClassObject;
  }
}
