package com.aliyun.odps.serde.objectinspector;

/**
 * List inspector that can also build and change list objects.
 */
public interface SettableListObjectInspector extends ListObjectInspector {

  /**
   * Create and return a new empty list with given size. The list should be
   * filled with nulls.
   *
   * @param size
   *     The size of the list to create.
   * @return an empty list.
   */
  Object create(int size);

  /**
   * Sets an element in the list. The index should be between 0 and the current
   * size of the list.
   *
   * @return list
   */
  Object set(Object list, int index, Object element);

  /**
   * Resizes the list. If newSize is smaller, fields are deleted in the end.
   *
   * @return list
   */
  Object resize(Object list, int newSize);
}
