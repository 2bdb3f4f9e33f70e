/*
 * Column view whose get is narrowed to return String values.
 */
package com.aliyun.odps.runtime.vectorization;

public interface VectorizedString extends VectorizedObject {
  @Override
  String get(int offset);
}
