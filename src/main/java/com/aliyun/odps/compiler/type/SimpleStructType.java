/*
 * Extends the positional tuple with one name per field. Names are stored lowercased so that
 * lookups by name ignore case, and the names also feed into the printed form, equality and hash.
 */
package com.aliyun.odps.compiler.type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default struct type.
 *
 */
public class SimpleStructType extends SimpleTupleType implements StructType {

  final List<String> fieldNames;

  public SimpleStructType(List<String> fieldNames, List<Type> fieldTypes) {
    // The field types reach the superclass before the asserts run, and the asserts only act with
    // assertions enabled; with them off, lists of different sizes are not caught here.
    super(fieldTypes);

    assert fieldNames != null;
    assert fieldTypes != null;
    assert fieldNames.size() == fieldTypes.size();

    /* field name is case insensitive */
    this.fieldNames = new ArrayList<>(fieldNames.size());
    for (String fieldName : fieldNames) {
      // Lowercasing here makes two structs whose field names differ only in case compare equal and
      // hash alike.
      this.fieldNames.add(fieldName.toLowerCase());
    }
  }

  @Override
  public List<String> getFieldNames() {
    return fieldNames;
  }

  @Override
  public int getFieldCount() {
    return fieldNames.size();
  }

  @Override
  public String getFieldName(int index) {
    return fieldNames.get(index);
  }

  @Override
  public Type getFieldType(String fieldName) {
    for (int i = 0; i < fieldNames.size(); ++i) {
      // Linear scan: the first matching name wins, and an unknown name returns null rather than
      // throwing.
      if (fieldName.compareToIgnoreCase(fieldNames.get(i)) == 0) {
        return getFieldType(i);
      }
    }
    return null;
  }

  @Override
  public String getName() {
    return "struct";
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder(getName());
    buf.append('<');
    Iterator<String> nameIt = fieldNames.iterator();
    boolean first = true;
    for (Type type : getFieldTypes()) {
      if (first) {
        first = false;
      } else {
        buf.append(',');
      }
      String name = nameIt.next();
      // For fields a and b whose types print as X and Y, this builds struct<a:X,b:Y>. The name
      // iterator advances in step with the type loop, so it relies on both lists having the same
      // length.
      buf.append(name).append(':').append(type);
    }
    buf.append('>');
    return buf.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    SimpleStructType that = (SimpleStructType) o;

    return fieldNames.equals(that.fieldNames);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + fieldNames.hashCode();
    return result;
  }
}
