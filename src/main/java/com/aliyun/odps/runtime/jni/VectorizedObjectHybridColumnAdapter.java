/*
 * Exposes a HybridColumn through the VectorizedObject interface by forwarding each call. get maps
 * to the column's getNotNull rather than a plain get.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.runtime.vectorization.VectorizedObject;

class VectorizedObjectHybridColumnAdapter implements VectorizedObject {
  private HybridColumn column;
  VectorizedObjectHybridColumnAdapter(HybridColumn column) {
    this.column = column;
  }

  @Override
  public boolean isNull(int offset) {
    return column.isNull(offset);
  }

  @Override
  public void set(int offset, Object value) {
    column.put(offset, value);
  }

  @Override
  public Object get(int offset) {
    return column.getNotNull(offset);
  }
}
