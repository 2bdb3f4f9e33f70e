package com.aliyun.odps.serde.objectinspector;

import java.util.List;

/**
 * StructObjectInspector looks into struct objects: a fixed list of named fields, each with its
 * own ObjectInspector.
 */
public abstract class StructObjectInspector implements ObjectInspector {

  /**
   * The fields of the struct, in order.
   */
  public abstract List<? extends StructField> getAllStructFieldRefs();

  /**
   * The field with this name (case-insensitive), or null.
   */
  public abstract StructField getStructFieldRef(String fieldName);

  /**
   * The value of one field of a struct object; null for a null struct.
   */
  public abstract Object getStructFieldData(Object data, StructField fieldRef);

  /**
   * All field values of a struct object, in field order; null for a null struct.
   */
  public abstract List<Object> getStructFieldsDataAsList(Object data);

  /**
   * Every struct inspector reports STRUCT unless a subclass overrides this.
   */
  @Override
  public Category getCategory() {
    return Category.STRUCT;
  }

  @Override
  public String toString() {
    return getTypeName();
  }
}
