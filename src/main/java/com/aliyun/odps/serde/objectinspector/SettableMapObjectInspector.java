package com.aliyun.odps.serde.objectinspector;

/**
 * Map inspector that can also build and change map objects.
 */
public interface SettableMapObjectInspector extends MapObjectInspector {

  /**
   * Create and return a new empty map.
   *
   * @return an empty map.
   */
  Object create();

  /**
   * Adds a pair of key and value to the given map.
   *
   * @return map
   */
  Object put(Object map, Object key, Object value);

  /**
   * Remove the entry with the given key from map.
   *
   * @return map
   */
  Object remove(Object map, Object key);

  /**
   * Clear the map.
   *
   * @return map
   */
  Object clear(Object map);
}
