package com.aliyun.odps.serde.objectinspector;

/**
 * PrimitiveObjectInspector.
 */
public interface PrimitiveObjectInspector extends ObjectInspector {

  /**
   * The supported primitive types.
   */
  public static enum PrimitiveCategory {
    /**
     * Only these six primitive kinds are supported, so any other type must be mapped onto one of
     * them.
     */
    BOOLEAN, LONG, DOUBLE, STRING, DATETIME, DECIMAL
  };

  /**
   * Returns the PrimitiveCategory for this ObjectInspector.
   *
   * @return PrimitiveCategory.
   */
  PrimitiveCategory getPrimitiveCategory();

  /**
   * Returns the java primitive Class for data of this ObjectInspector. This
   * method does not do conversion, so the caller should not assume anything
   * about the data being passed in.
   *
   * @return e.g. a boolean.class for BOOLEAN.
   */
  Class<?> getJavaPrimitiveClass();

  /**
   * Returns the Primitive Writable class for the data of this ObjectInspector.
   * This method does not do conversion, so the caller should not assume
   * anything about the data being passed in.
   *
   * @return e.g. a BooleanWritable.class for BOOLEAN.
   */
  Class<?> getPrimitiveWritableClass();

  /**
   * Get the associated Java Object for a given Object based on the detailed
   * ObjectInspector type. For example, boolean for BOOLEAN.
   */
  Object getPrimitiveJavaObject(Object o);

  /**
   * Get the associated Primitive Writable Java Object for an Object based on
   * the detailed ObjectInspector type. For example, a BooleanWritable for
   * BOOLEAN.
   */
  Object getPrimitiveWritableObject(Object o);

  /**
   * Whether the user should prefer a Writable object when creating the object
   * using the ObjectInspector.
   */
  boolean preferWritable();

  /**
   * Returns a copy of object, so that holding onto it does not depend on any reused buffer it came
   * from.
   */
  public Object copyObject(Object object);
}
