/*
 * Stores one 8-byte double per row in the data region inherited from FixedSizeColumn. getNotNull
 * returns the value as a boxed Double or as a DoubleWritable, and putNotNull accepts whichever of
 * those the preferWritable flag selects.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.io.DoubleWritable;

public class DoubleColumn extends FixedSizeColumn {
  public static final int SIZE = 8;
  /**
   * Present only when writableReused; getNotNull overwrites and returns it on each call, so a held
   * result changes on the next read.
   */
  private DoubleWritable reusedWritable;

  DoubleColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount, boolean ownsMemory) {
    super(FloatingPointType.DOUBLE, SIZE, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);

    if (writableReused) {
      reusedWritable = new DoubleWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    double value = Bits.getDouble(dataAddr + rowIdx * SIZE);
    if (preferWritable) {
      if (writableReused) {
        reusedWritable.set(value);
        return reusedWritable;
      } else {
        return new DoubleWritable(value);
      }
    } else {
      return value;
    }
  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    double value = preferWritable ? ((DoubleWritable) obj).get()
        : ((Double) obj).doubleValue();

    Bits.putDouble(dataAddr + rowIdx * SIZE, value);
  }
}
