/*
 * Pairs a Java class type with a separate native type. Every class-type query passes straight
 * through to the wrapped type, except isStatic, which always reports false, and toNativeType,
 * which returns the paired native type. JavaClassTypeDefinition.instantiate depends on that
 * unwrapping: when boxing produces a wrapper, the native type goes into the cache key and the
 * constraint checks, while the wrapper itself becomes the instance's type argument. Two wrappers
 * are equal only when both the native type and the class type are equal, and toString shows only
 * the class type.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.JavaUdtMethod;
import com.aliyun.odps.compiler.function.UdtExecutable;

import java.util.List;
import java.util.Map;

public class JavaClassWrapperType implements JavaClassType, WrapperType {
  private Type nativeType;
  private JavaClassType classType;

  /**
   * Neither argument is checked for null; equals and hashCode allow for either being null.
   */
  JavaClassWrapperType(JavaClassType classType, Type nativeType) {
    this.classType = classType;
    this.nativeType = nativeType;
  }

  public Class<?> getJavaClassObject() {
    return this.classType.getJavaClassObject();
  }

  public List<? extends UdtExecutable> getMethods(FunctionExecutionContext context, String name, List<Type> typeArg) {
    return this.classType.getMethods(context, name, typeArg);
  }

  public List<? extends UdtExecutable> getConstructors(FunctionExecutionContext context) {
    return this.classType.getConstructors(context);
  }

  @Override
  public String getLanguage() {
    return this.classType.getLanguage();
  }

  @Override
  public UdtStructType getArrayType() {
    return this.classType.getArrayType();
  }

  @Override
  public JavaClassType getInstanceType() {
    return this.classType.getInstanceType();
  }

  @Override
  public TypeEraser getTypeEraser() {
    return this.classType.getTypeEraser();
  }

  @Override
  public StructType getAllFields() {
    return this.classType.getAllFields();
  }

  @Override
  public LanguageExtension<java.lang.reflect.Type, Class> getLanguageExtension() {
    return this.classType.getLanguageExtension();
  }

  @Override
  public boolean isRawType() {
    return this.classType.isRawType();
  }

  /**
   * Stays false even if the wrapped type is a static view, so a wrapper is always treated as an
   * instance type.
   */
  @Override
  public boolean isStatic() {
    return false;
  }

  @Override
  public Map<String, List<JavaUdtMethod>> getAllMethods(FunctionExecutionContext ctx) {
    return this.classType.getAllMethods(ctx);
  }

  @Override
  public boolean isArrayType() {
    return this.classType.isArrayType();
  }

  @Override
  public List<String> getFieldNames() {
    return this.classType.getFieldNames();
  }

  @Override
  public String getFieldName(int index) {
    return this.classType.getFieldName(index);
  }

  @Override
  public List<Type> getFieldTypes() {
    return this.classType.getFieldTypes();
  }

  @Override
  public Type getFieldType(int index) {
    return this.classType.getFieldType(index);
  }

  @Override
  public Type getFieldType(String name) {
    return this.classType.getFieldType(name);
  }

  @Override
  public int getFieldCount() {
    return this.classType.getFieldCount();
  }

  @Override
  public boolean isComparable() {
    return this.classType.isComparable();
  }

  @Override
  public boolean isEqualityComparable() {
    return this.classType.isEqualityComparable();
  }

  @Override
  public boolean isBuiltIn() {
    return this.classType.isBuiltIn();
  }

  @Override
  public boolean isPrimitive() {
    return this.classType.isPrimitive();
  }

  @Override
  public boolean isNumeric() {
    return this.classType.isNumeric();
  }

  @Override
  public String getName() {
    return this.classType.getName();
  }

  @Override
  public boolean isTypeParameter() {
    return this.classType.isTypeParameter();
  }

  @Override
  public boolean isGenericType() {
    return this.classType.isGenericType();
  }

  @Override
  public boolean isGenericTypeDefinition() {
    return this.classType.isGenericTypeDefinition();
  }

  @Override
  public boolean isUdtType() {
    return this.classType.isUdtType();
  }

  @Override
  public Type getGenericTypeDefinition() {
    return this.classType.getGenericTypeDefinition();
  }

  @Override
  public List<TypeParameter> getTypeParameters() {
    return this.classType.getTypeParameters();
  }

  @Override
  public List<Type> getTypeArguments() {
    return this.classType.getTypeArguments();
  }

  @Override
  public Type instantiate(List<Type> typeArguments) {
    return this.classType.instantiate(typeArguments);
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return this.classType.accept(v, p);
  }

  /**
   * This is the value instantiate swaps in for the cache key and the constraint checks.
   */
  @Override
  public Type toNativeType() {
    return this.nativeType;
  }

  @Override
  public String toString() {
    return classType.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    JavaClassWrapperType that = (JavaClassWrapperType) o;

    // The native type is compared first; the class types are compared only when the native types
    // match.
    if (nativeType != null ? !nativeType.equals(that.nativeType) : that.nativeType != null)
      return false;
    return classType != null ? classType.equals(that.classType) : that.classType == null;
  }

  /**
   * Combines the same two fields that equals compares, each counting as zero when null.
   */
  @Override
  public int hashCode() {
    int result = nativeType != null ? nativeType.hashCode() : 0;
    result = 31 * result + (classType != null ? classType.hashCode() : 0);
    return result;
  }
}
