/*
 * Stores day-time intervals in 16-byte slots per row, holding total seconds as a long at offset 0
 * and nanos as an int at offset 8. Reads return a new IntervalDayTime, a new
 * IntervalDayTimeWritable or one reused writable, depending on the two writable flags.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.io.IntervalDayTimeWritable;

public class IntervalDayTimeColumn extends FixedSizeColumn {

  public static final int SIZE = 16;

  /**
   * Byte offset of the nanos int within a row's slot; the 4 bytes after it are not written by this
   * class.
   */
  public static final int NANO_OFFSET = 8;

  private IntervalDayTimeWritable reusedWritable;

  IntervalDayTimeColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount,
                        boolean ownsMemory) {
    super(IntervalDayTimeType.INTERVAL_DAY_TIME, SIZE, preferWritable, writableReused, columnPtr, batchRowCount,
          ownsMemory);
    if (writableReused) {
      this.reusedWritable = new IntervalDayTimeWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    // For row 2 the seconds are read from dataAddr+32 and the nanos from dataAddr+40.
    long seconds = Bits.getLong(dataAddr + SIZE * rowIdx);
    int nanos = Bits.getInt(dataAddr + SIZE * rowIdx + NANO_OFFSET);
    if (preferWritable) {
      // The shared writable is overwritten on each call, so earlier returned values change with
      // it.
      if (writableReused) {
        this.reusedWritable.set(seconds, nanos);
        return this.reusedWritable;
      } else {
        return new IntervalDayTimeWritable(seconds, nanos);
      }
    } else {
      return new IntervalDayTime(seconds, nanos);
    }
  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    // The input has to be the writable class when preferWritable is set and IntervalDayTime
    // otherwise; both fields are taken from the same object.
    long seconds = preferWritable ? ((IntervalDayTimeWritable) obj).getTotalSeconds() :
                   (((IntervalDayTime) obj).getTotalSeconds());
    int nanos = preferWritable ? ((IntervalDayTimeWritable) obj).getNanos() :
                (((IntervalDayTime) obj).getNanos());
    Bits.putLong(dataAddr + SIZE * rowIdx, seconds);
    Bits.putInt(dataAddr + SIZE * rowIdx + NANO_OFFSET, nanos);
  }
}
