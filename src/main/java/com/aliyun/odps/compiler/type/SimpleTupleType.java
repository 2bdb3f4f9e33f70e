/*
 * Models a type that is an ordered list of field types and has no generic or user-defined
 * behaviour; each generic query answers false or null. Comparability holds only when every field
 * type allows it. Equality and hashing rest on the field-type list. Visiting works only for
 * visitors that also implement the tuple visitor interface.
 */
package com.aliyun.odps.compiler.type;

import java.util.Collections;
import java.util.List;

/**
 * Default tuple type.
 *
 */
public class SimpleTupleType implements TupleType {

  final List<Type> fieldTypes;

  public SimpleTupleType(Type fieldType) {
    assert fieldType != null;
    // singletonList is immutable, so a one-field tuple cannot gain fields later.
    this.fieldTypes = Collections.singletonList(fieldType);
  }

  public SimpleTupleType(List<Type> fieldTypes) {
    assert fieldTypes != null;
    // Keeps the caller's list itself, not a copy, so later changes to that list show through this
    // tuple.
    this.fieldTypes = fieldTypes;
  }

  @Override
  public List<Type> getFieldTypes() {
    return fieldTypes;
  }

  @Override
  public Type getFieldType(int index) {
    return fieldTypes.get(index);
  }

  @Override
  public int getFieldCount() {
    return fieldTypes.size();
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
    return "TUPLE";
  }

  @Override
  public boolean isTypeParameter() {
    return false;
  }

  @Override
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

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    // Any other visitor is not called, and the result is null.
    return v instanceof TupleTypeVisitor
        ? ((TupleTypeVisitor<R, P>) v).visit(this, p)
        : null;
  }

  @Override
  public boolean isComparable() {
    // An empty tuple counts as comparable because the loop finds no field to reject; the same
    // holds for the equality check below.
    for (Type type : fieldTypes) {
      if (!type.isComparable()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isEqualityComparable() {
    for (Type type : fieldTypes) {
      if (!type.isEqualityComparable()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same class, so a struct never equals a plain tuple with the same field
    // types.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SimpleTupleType that = (SimpleTupleType) o;

    return fieldTypes.equals(that.fieldTypes);

  }

  @Override
  public String toString() {
    // Joins fields with commas and no brackets, so a one-field tuple prints exactly as that
    // field's type.
    StringBuilder sb = new StringBuilder(16);
    for (Type fieldType : getFieldTypes()) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append(fieldType);
    }
    return sb.toString();
  }

  @Override
  public int hashCode() {
    return fieldTypes.hashCode();
  }
}
