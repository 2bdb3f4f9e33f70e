/*
 * Offset-based access to column values: a null test, an object setter and a getter.
 */
package com.aliyun.odps.runtime.vectorization;

public interface VectorizedObject {
  boolean isNull(int offset);

  void set(int offset, Object value);

  Object get(int offset);
}
