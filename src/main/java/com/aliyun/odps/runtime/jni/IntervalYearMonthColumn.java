/*
 * Stores year-month intervals as a total month count in an 8-byte long slot per row, so row 5 sits
 * at offset 40. Reads return an IntervalYearMonth, a new writable or one reused writable,
 * depending on the writable flags.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.io.IntervalYearMonthWritable;

public class IntervalYearMonthColumn extends FixedSizeColumn {

  public static final int SIZE = 8;

  private IntervalYearMonthWritable reusedWritable;

  IntervalYearMonthColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount,
                          boolean ownsMemory) {
    super(IntervalYearMonthType.INTERVAL_YEAR_MONTH, SIZE, preferWritable, writableReused, columnPtr, batchRowCount,
          ownsMemory);
    if (writableReused) {
      this.reusedWritable = new IntervalYearMonthWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    // The slot is read as a long and narrowed to int, so only its low 32 bits reach the returned
    // object.
    int totalMonths = (int) Bits.getLong(dataAddr + SIZE * rowIdx);
    if (preferWritable) {
      if (writableReused) {
        this.reusedWritable.set(totalMonths);
        return this.reusedWritable;
      } else {
        return new IntervalYearMonthWritable(totalMonths);
      }
    } else {
      return new IntervalYearMonth(totalMonths);
    }

  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    // The month count is widened to long before being stored, filling the whole 8-byte slot.
    long value = preferWritable ? ((IntervalYearMonthWritable) obj).getTotalMonths() :
                 (((IntervalYearMonth) obj).getTotalMonths());
    Bits.putLong(dataAddr + SIZE * rowIdx, value);
  }
}
