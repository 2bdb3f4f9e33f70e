/*
 * Stores one value per row in a fixed-size Object array, where a null entry counts as null.
 * Offsets outside 0..rowNum-1 throw, and getDataArray returns the backing array itself.
 */
package com.aliyun.odps.runtime.vectorization;

public class ArrayVectorizedObject implements VectorizedObject {
  private Object[] data;

  public ArrayVectorizedObject(int rowNum){
    this.data = new Object[rowNum];
  }

  @Override
  public boolean isNull(int offset) {
    return data[offset]==null;
  }

  @Override
  public void set(int offset, Object value) {
    data[offset] = value;
  }

  @Override
  public Object get(int offset) {
    return data[offset];
  }

  public Object[] getDataArray(){
    return this.data;
  }
}
