/*
 * Maps a DATETIME column, stored as one 8-byte long per row, to a java.util.Date, a new
 * DatetimeWritable, or one shared DatetimeWritable, and writes them back. Unlike DateColumn, the
 * stored long is used unchanged as the millisecond value, with no unit or time zone conversion.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.io.DatetimeWritable;

import java.util.Date;

public class DatetimeColumn extends FixedSizeColumn {
  public static final int SIZE = 8;

  /**
   * Created only when writableReused is set; each read overwrites it.
   */
  private DatetimeWritable reusedWritable;

  DatetimeColumn(boolean preferWritable,
                 boolean writableReused,
                 long columnPtr,
                 int batchRowCount,
                 boolean ownsMemory) {
    super(DateTimeType.DATETIME, SIZE, preferWritable, writableReused, columnPtr, batchRowCount,
          ownsMemory);
    if (writableReused) {
      reusedWritable = new DatetimeWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    // Row 2, for example, is read from dataAddr + 16.
    long datetime = Bits.getLong(dataAddr + rowIdx * SIZE);
    if (this.preferWritable) {
      if (this.writableReused) {
        reusedWritable.set(datetime);
        return reusedWritable;
      } else {
        return new DatetimeWritable(datetime);
      }
    } else {
      return new Date(datetime);
    }

  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    long datetime;
    if (this.preferWritable) {
      datetime = ((DatetimeWritable) obj).get();
    } else {
      datetime = ((Date) obj).getTime();
    }
    Bits.putLong(dataAddr + rowIdx * SIZE, datetime);
  }
}
