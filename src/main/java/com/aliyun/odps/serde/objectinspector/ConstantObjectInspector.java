package com.aliyun.odps.serde.objectinspector;

/**
 * ConstantObjectInspector.
 *
 * This interface is implemented by ObjectInspector that always returns a
 * constant object.
 */
public interface ConstantObjectInspector extends ObjectInspector {

  /**
   * Get the writable value.
   */
  Object getWritableConstantValue();
}
