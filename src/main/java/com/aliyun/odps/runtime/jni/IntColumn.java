/*
 * Stores INT values in 4-byte slots at dataAddr plus 4 times the row index, so row 3 sits at
 * offset 12. Values are returned as Integer or as IntWritable, depending on preferWritable.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.io.IntWritable;

public class IntColumn extends FixedSizeColumn {

  public static final int SIZE = 4;

  /**
   * Created only when writableReused is set. getNotNull then hands out this same instance on each
   * call, so a caller has to copy its value before the next get.
   */
  private IntWritable reusedWritable;

  IntColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount,
            boolean ownsMemory) {
    super(IntegerType.INT, SIZE, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);
    if (writableReused) {
      this.reusedWritable = new IntWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    int value = Bits.getInt(dataAddr + SIZE * rowIdx);
    if (preferWritable) {
      if (writableReused) {
        this.reusedWritable.set(value);
        return this.reusedWritable;
      } else {
        return new IntWritable(value);
      }
    } else {
      return value;
    }
  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    // The object has to be an IntWritable when preferWritable is set and an Integer otherwise, or
    // the cast throws.
    int value = preferWritable ? ((IntWritable) obj).get() : (int) obj;
    Bits.putInt(dataAddr + SIZE * rowIdx, value);
  }
}
