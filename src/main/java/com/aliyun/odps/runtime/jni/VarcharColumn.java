/*
 * Converts a varchar column's raw bytes to Varchar values or VarcharWritable wrappers and back,
 * using the inherited defaultCharSet both ways. The constructor creates one shared writable when
 * reuse is requested. When both preferWritable and writableReused are set, getObjectFromBytes
 * hands out that same instance for every row, so each value must be consumed before the next read.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.io.VarcharWritable;

public class VarcharColumn extends VarStringColumn {
  private VarcharWritable reusedWritable;

  VarcharColumn(VarCharType type, boolean preferWritable, boolean writableReused, long rawDataPointer,
                int numRows, boolean initWhenConstruct) {
    super(type, preferWritable, writableReused, rawDataPointer, numRows, initWhenConstruct);

    if (writableReused) {
      reusedWritable = new VarcharWritable();
    }
  }

  @Override
  protected Object getObjectFromBytes(byte[] value) {
    String v = new String(value, 0, value.length, defaultCharSet);
    int maxLength = (int) ((VarCharType) type).getMaxLength();
    Varchar varchar = new Varchar(v, maxLength);
    if (preferWritable) {
      if (writableReused) {
        reusedWritable.set(varchar);
        return reusedWritable;
      } else {
        return new VarcharWritable(varchar);
      }
    } else {
      return varchar;
    }
  }

  @Override
  protected byte[] getBytesFromObject(Object elem) {
    // The cast follows the same preferWritable flag that chose the object kind in
    // getObjectFromBytes, so elements must be of that kind.
    return preferWritable ? ((VarcharWritable)elem).getBytes()
                          : ((Varchar)elem).getValue().getBytes(defaultCharSet);
  }
}
