package com.aliyun.odps.serde.objectinspector;

import java.util.Map;

/**
 * MapObjectInspector. MapObjectInspector is for a map data.
 */
public interface MapObjectInspector extends ObjectInspector {

  // ** Methods that does not need a data object ** //
  ObjectInspector getMapKeyObjectInspector();

  /**
   * Inspector for the map values.
   */
  ObjectInspector getMapValueObjectInspector();

  // ** Methods that need a data object ** //
  Object getMapValueElement(Object data, Object key);

  /**
   * Full map view of data.
   */
  Map<?, ?> getMap(Object data);

  /**
   * Number of entries in data.
   */
  int getMapSize(Object data);

}
