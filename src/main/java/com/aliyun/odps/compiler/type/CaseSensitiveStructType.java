package com.aliyun.odps.compiler.type;

import java.util.List;

/**
 * A struct type whose field names keep their case and are looked up case-sensitively, as the
 * fields of Java classes are.
 */
public class CaseSensitiveStructType extends SimpleStructType {

  public CaseSensitiveStructType(List<String> fieldNames, List<Type> fieldTypes) {
    super(fieldNames, fieldTypes);
    // The base keeps lower-cased copies; put the original names back.
    this.fieldNames.clear();
    // Both lists keep the same order, so index i still pairs a name with its field type.
    this.fieldNames.addAll(fieldNames);
  }

  /**
   * Returns the type of the field with exactly that name, or null when there is none.
   */
  @Override
  public Type getFieldType(String fieldName) {
    // Linear scan where the first exact match wins if names repeat; a null fieldName throws
    // NullPointerException.
    List<String> names = getFieldNames();
    for (int i = 0; i < names.size(); ++i) {
      if (fieldName.equals(names.get(i))) {
        return getFieldType(i);
      }
    }
    return null;
  }
}
