/*
 * Row-indexed column view that adds primitive long accessors to the object ones.
 */
package com.aliyun.odps.runtime.vectorization;

public interface VectorizedLong extends VectorizedObject {
  @Override
  Object get(int offset);

  void setLong(int offset, long val);

  long getLong(int offset);
}
