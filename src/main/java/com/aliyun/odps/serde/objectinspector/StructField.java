package com.aliyun.odps.serde.objectinspector;

/**
 * StructField represents the metadata of a struct field.
 */
public interface StructField {

  /**
   * Get the name of this field.
   *
   * @return the name of the field.
   */
  String getFieldName();

  /**
   * Get the object inspector of this field.
   *
   * @return an OI, cannot be null.
   */
  ObjectInspector getFieldObjectInspector();

  /**
   * Get doc for this field.
   *
   * @return the doc of a field.
   */
  String getFieldComment();
}
