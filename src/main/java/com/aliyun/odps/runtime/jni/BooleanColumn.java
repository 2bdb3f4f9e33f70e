/*
 * Maps a native boolean column stored as one byte per row to a Boolean, a new BooleanWritable, or
 * one shared BooleanWritable. Writes go back the same way, one byte per row at dataAddr plus the
 * row index.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.io.BooleanWritable;

public class BooleanColumn extends FixedSizeColumn {
  public static final int SIZE = 1;
  /**
   * Created only when writableReused is set; every read overwrites it and returns the same object.
   */
  private BooleanWritable reusedWritable;

  BooleanColumn(boolean preferWritable,
                boolean writableReused,
                long columnPtr,
                int batchRowCount,
                boolean ownsMemory) {
    super(BooleanType.BOOLEAN, SIZE, preferWritable, writableReused, columnPtr, batchRowCount,
          ownsMemory);
    if (writableReused) {
      reusedWritable = new BooleanWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    byte boolFlag = Bits.getByte(dataAddr + rowIdx);
    // Any nonzero byte reads as true, so a stored 2 is true. Writes always store exactly 1 or 0.
    boolean value = boolFlag != 0;
    if (this.preferWritable) {
      if (this.writableReused) {
        reusedWritable.set(value);
        return reusedWritable;
      } else {
        return new BooleanWritable(value);
      }
    } else {
      return value;
    }
  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    boolean value;
    if (this.preferWritable) {
      value = ((BooleanWritable) obj).get();
    } else {
      value = (Boolean) obj;
    }
    Bits.putByte(dataAddr + rowIdx, (byte) (value ? 1 : 0));
  }
}
