package com.aliyun.odps.serde.objectinspector;

/**
 * ObjectInspector helps us to look into the internal structure of a complex
 * object.
 *
 * A (subclass of) ObjectInspector corresponds to a type.
 *
 * There are 5 categories of ObjectInspectors: Primitive, List, Map, Struct
 * and Union.
 */
public interface ObjectInspector extends Cloneable {

  /**
   * Category.
   *
   */
  public static enum Category {
    /**
     * Each category requires the matching sub-interface, as described at getCategory.
     */
    PRIMITIVE, LIST, MAP, STRUCT, UNION
  };

  /**
   * Returns the name of the data type that is inspected by this
   * ObjectInspector. This is used to display the type information to the user.
   */
  String getTypeName();

  /**
   * An ObjectInspector must inherit from one of the following interfaces if
   * getCategory() returns: 1. PRIMITIVE: PrimitiveObjectInspector 2. LIST:
   * ListObjectInspector 3. MAP: MapObjectInspector 4. STRUCT:
   * StructObjectInspector 5. UNION: UnionObjectInspector
   */
  Category getCategory();

}
