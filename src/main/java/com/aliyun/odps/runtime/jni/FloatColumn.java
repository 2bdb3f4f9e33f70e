/*
 * Stores one 4-byte float per row in the data region inherited from FixedSizeColumn. getNotNull
 * returns the value as a boxed Float or as a FloatWritable, and putNotNull accepts whichever of
 * those the preferWritable flag selects.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.io.FloatWritable;

public class FloatColumn extends FixedSizeColumn {
  public static final int SIZE = 4;
  /**
   * Present only when writableReused; getNotNull overwrites and returns it on each call, so a held
   * result changes on the next read.
   */
  private FloatWritable reusedWritable;

  FloatColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount, boolean ownsMemory) {
    super(FloatingPointType.FLOAT, SIZE, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);

    if (writableReused) {
      reusedWritable = new FloatWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    float value = Bits.getFloat(dataAddr + rowIdx * SIZE);
    if (preferWritable) {
      if (writableReused) {
        reusedWritable.set(value);
        return reusedWritable;
      } else {
        return new FloatWritable(value);
      }
    } else {
      return value;
    }
  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    float value = preferWritable ? ((FloatWritable) obj).get()
        : ((Float) obj).floatValue();

    Bits.putFloat(dataAddr + rowIdx * SIZE, value);
  }
}
