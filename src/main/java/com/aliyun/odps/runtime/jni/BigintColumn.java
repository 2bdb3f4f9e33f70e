/*
 * Maps a native column of 64-bit integers to Java values. Each row is read and written as 8 bytes
 * at dataAddr plus 8 times the row index, through Bits. The inherited flags decide whether a read
 * returns a plain Long, a new LongWritable, or one shared LongWritable.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.io.LongWritable;

public class BigintColumn extends FixedSizeColumn {
  public static final int SIZE = 8;
  /**
   * Created only when writableReused is set. getNotNull overwrites and returns this one object, so
   * a caller must copy the value before the next read.
   */
  private LongWritable reusedWritable;

  BigintColumn(boolean preferWritable,
               boolean writableReused,
               long columnPtr,
               int batchRowCount,
               boolean ownsMemory) {
    super(IntegerType.BIGINT, SIZE, preferWritable, writableReused, columnPtr, batchRowCount,
          ownsMemory);
    if (writableReused) {
      reusedWritable = new LongWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    // Row 3, for example, is read from dataAddr + 24.
    long value = Bits.getLong(dataAddr + SIZE * rowIdx);
    if (this.preferWritable) {
      if (this.writableReused) {
        reusedWritable.set(value);
        return reusedWritable;
      } else {
        return new LongWritable(value);
      }
    } else {
      return value;
    }
  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    long value;
    if (this.preferWritable) {
      value = ((LongWritable) obj).get();
    } else {
      value = (Long) obj;
    }
    Bits.putLong(dataAddr + SIZE * rowIdx, value);
  }
}
