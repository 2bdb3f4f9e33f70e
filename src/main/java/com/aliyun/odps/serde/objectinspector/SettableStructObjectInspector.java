package com.aliyun.odps.serde.objectinspector;

/**
 * Struct inspector that can also build struct objects and set their fields.
 */
public abstract class SettableStructObjectInspector extends StructObjectInspector {

  /**
   * Create an empty struct object.
   *
   * @return an empty struct object.
   */
  public abstract Object create();

  /**
   * Set a struct field with a new field value.
   *
   * @param struct
   *     The struct object.
   * @param field
   *     The field of the struct to set. Note: this field must come from
   *     this ObjectInspector.
   * @param fieldValue
   *     The field value to be set.
   * @return the struct object.
   */
  public abstract Object setStructFieldData(Object struct, StructField field,
                                            Object fieldValue);
}
