/*
 * Tuple whose fields can also be reached by name.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;

/**
 * Defines a struct type
 *
 */
public interface StructType extends TupleType {

  List<String> getFieldNames();

  String getFieldName(int index);

  Type getFieldType(String fieldName);
}
