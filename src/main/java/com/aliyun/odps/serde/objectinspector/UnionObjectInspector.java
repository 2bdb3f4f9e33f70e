package com.aliyun.odps.serde.objectinspector;

import java.util.List;

/**
 * UnionObjectInspector works on union data that is stored as UnionObject.
 *
 * It holds a list of fields and their associated object inspectors.
 *
 * For an union object, we take a tag field (byte). A tag is an index to the
 * corresponding object inspector.
 */
public interface UnionObjectInspector extends ObjectInspector {

  /**
   * return a list of ObjectInspectors matching the tag value from 0
   *
   * @return list of object inspectors
   */
  List<ObjectInspector> getObjectInspectors();

  /**
   * return the tag of the given UnionObject
   *
   * @param o
   *     : the UnionObject
   * @return the tag
   */
  byte getTag(Object o);

  /**
   * return the associated object given the UnionObject
   *
   * @return the object
   */
  Object getField(Object o);
}
