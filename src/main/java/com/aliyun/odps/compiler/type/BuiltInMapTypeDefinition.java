/*
 * The built-in MAP generic definition, with Key and Value parameters, which maps to Java's Map. It
 * is one eagerly created instance, and instantiate binds a key type and a value type to produce a
 * concrete map type. It is comparable, equality-comparable, built in and not primitive.
 */
package com.aliyun.odps.compiler.type;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BuiltInMapTypeDefinition extends AbstractGenericTypeDefinition {
  /**
   * Created when the class loads, so getInstance always returns this same object.
   */
  final static BuiltInMapTypeDefinition INSTANCE = new BuiltInMapTypeDefinition(
      new SimpleTypeParameter("Key"),
      new SimpleTypeParameter("Value"));

  public static BuiltInMapTypeDefinition getInstance() {
    return INSTANCE;
  }

  private BuiltInMapTypeDefinition(TypeParameter keyType, TypeParameter valueType) {
    super("MAP", Arrays.asList(keyType, valueType));
  }

  public Type instantiate(Type keyType, Type valueType) {
      // Orders the arguments key then value, matching the parameter order.
      return super.instantiate(Arrays.asList(keyType, valueType));
  }

  /**
   * Java-side representation of map values.
   */
  public static Class javaType() {
    return Map.class;
  }

  @Override
  public boolean isComparable() {
    return true;
  }

  @Override
  public boolean isEqualityComparable() {
    return true;
  }

  @Override
  public boolean isBuiltIn() {
    return true;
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
  public Type getGenericTypeDefinition() {
    return null;
  }

  @Override
  public List<Type> getTypeArguments() {
    return null;
  }

  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
