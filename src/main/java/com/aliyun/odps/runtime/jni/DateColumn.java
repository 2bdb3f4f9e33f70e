/*
 * Maps a DATE column, stored as 8-byte seconds since the epoch, to java.sql.Date or DateWritable
 * milliseconds and back. When forUdf is set, the calendar day is carried across time zones. Reads
 * take the year, month and day in UTC and rebuild them as local midnight in the project time zone,
 * and writes do the reverse. The two Calendar fields are instance state reused by every call.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.io.DateWritable;
import com.aliyun.odps.udf.runtime.ProjectTimezone;

import java.sql.Date;
import java.util.Calendar;
import java.util.TimeZone;

public class DateColumn extends FixedSizeColumn {
  public static final int SIZE = 8;

  private Calendar localCalendar;
  private Calendar utcCalendar;
  private DateWritable reusedWritable;
  /**
   * Fixed at construction; the calendars exist only when it is true.
   */
  private boolean forUdf;

  DateColumn(boolean preferWritable,
             boolean writableReused,
             long columnPtr,
             int batchRowCount,
             boolean ownsMemory,
             boolean forUdf) {
    super(DateType.DATE, SIZE, preferWritable, writableReused, columnPtr, batchRowCount,
          ownsMemory);
    this.forUdf = forUdf;
    if (forUdf) {
      utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      localCalendar = Calendar.getInstance(ProjectTimezone.get());
    }
    if (writableReused) {
      reusedWritable = new DateWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    // Stored seconds become milliseconds: a stored 86400 gives 86,400,000, which is midnight UTC
    // one day after the epoch.
    long milliseconds = Bits.getLong(dataAddr + SIZE * rowIdx) * 1000;
    if (forUdf) {
      utcCalendar.setTimeInMillis(milliseconds);
      // clear() drops the hour, minute, second and millisecond fields, so the set below yields
      // midnight of that day in the project zone.
      localCalendar.clear();
      localCalendar.set(utcCalendar.get(Calendar.YEAR),
                        utcCalendar.get(Calendar.MONTH),
                        utcCalendar.get(Calendar.DAY_OF_MONTH));
      milliseconds = localCalendar.getTimeInMillis();
    }
    if (this.preferWritable) {
      if (this.writableReused) {
        reusedWritable.set(milliseconds);
        return reusedWritable;
      } else {
        return new DateWritable(milliseconds);
      }
    } else {
      return new Date(milliseconds);
    }
  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    long milliseconds;
    if (this.preferWritable) {
      milliseconds = ((DateWritable) obj).get();
    } else {
      milliseconds = ((Date) obj).getTime();
    }
    if (forUdf) {
      // Reverse of the read path: the local date's fields are rebuilt as UTC midnight, so a local
      // midnight maps back to the same stored day.
      localCalendar.setTimeInMillis(milliseconds);
      utcCalendar.clear();
      utcCalendar.set(localCalendar.get(Calendar.YEAR),
                      localCalendar.get(Calendar.MONTH),
                      localCalendar.get(Calendar.DAY_OF_MONTH));
      milliseconds = utcCalendar.getTimeInMillis();
    }
    // Integer division drops the leftover milliseconds, so 86,400,500 ms is stored as 86400.
    long value = milliseconds / 1000;
    Bits.putLong(dataAddr + SIZE * rowIdx, value);
  }
}
