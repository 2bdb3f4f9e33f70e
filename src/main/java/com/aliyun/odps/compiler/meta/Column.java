/*
 * Table column with name, type, comment, nullability and default; its id defaults to the name.
 */
package com.aliyun.odps.compiler.meta;

import com.aliyun.odps.compiler.type.Type;

public interface Column {
  String getName();

  Type getType();

  String getComment();

  boolean isNullable();

  String getDefaultValue();

  default String getId() { return getName();}
}
