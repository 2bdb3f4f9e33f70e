package com.aliyun.odps.serde.objectinspector;

/**
 * An union object is an object instance that is tagged with a byte.
 * UnionObjectInspector shall be used to create, inspect, or modify this object.
 */
public interface UnionObject {

  /**
   * Get the tag.
   *
   * @return the tag value.
   */
  byte getTag();

  /**
   * Get the object.
   *
   * @return the object.
   */
  Object getObject();
}
