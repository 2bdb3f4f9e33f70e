/*
 * The built-in ARRAY generic definition, with one element parameter E, which maps to Java's List.
 * It is created lazily as a single instance, and instantiate binds the element type to produce a
 * concrete array type. It is comparable, equality-comparable and built in.
 */
package com.aliyun.odps.compiler.type;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BuiltInArrayTypeDefinition extends AbstractGenericTypeDefinition {
  final static Class<?> JAVA_TYPE = List.class;

  /**
   * Created on first access by getInstance and shared afterwards.
   */
  private static volatile BuiltInArrayTypeDefinition INSTANCE;

  private BuiltInArrayTypeDefinition(TypeParameter elementType) {
    super("ARRAY", Collections.singletonList(elementType));
  }

  public static BuiltInArrayTypeDefinition getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new BuiltInArrayTypeDefinition(
          new SimpleTypeParameter("E"));
    }
    return INSTANCE;
  }

  /**
   * Wraps the single element type in a one-item list to match the base class's list form.
   */
  public Type instantiate(Type typeArgument) {
    List<Type> typeArguments = Arrays.asList(typeArgument);
    return super.instantiate(typeArguments);
  }

  public Type getElementType() {
    // The definition is not instantiated, so its element type is the parameter E.
    return getTypeParameters().get(0);
  }

  public boolean isComparable() {
    return true;
  }

  public boolean isEqualityComparable() {
    return true;
  }

  public boolean isBuiltIn() {
    return true;
  }

  public boolean isNumeric() {
    return false;
  }

  public String getName() {
    return "ARRAY";
  }

  @Override
  public boolean isTypeParameter() {
    return false;
  }

  @Override
  public Type getGenericTypeDefinition() {
    return this;
  }

  @Override
  public List<Type> getTypeArguments() {
    return null;
  }

  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Java-side representation of array values.
   */
  public static Class javaType() {
    return JAVA_TYPE;
  }
}
