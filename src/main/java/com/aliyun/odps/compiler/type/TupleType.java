package com.aliyun.odps.compiler.type;

import java.util.List;

/**
 * A tuple type is the superclass for composite types like {@linkplain StructType}.
 *
 * <p>A tuple type directly contains a list of other types (called field types) that have an order. A field type is
 * referred using its position.
 *
 */
public interface TupleType extends Type {

  /**
   * Field order is significant; position, not name, identifies a field.
   */
  List<Type> getFieldTypes();

  /**
   * @param index zero based index
   * @return the type of the field at the specified position.
   */
  Type getFieldType(int index);

  /**
   * Never negative; zero for an empty tuple.
   */
  int getFieldCount();
}
