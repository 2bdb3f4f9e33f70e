/*
 * Moves DATE values between a ByteBuffer, as 8-byte epoch seconds, and a reusable DateWritable
 * holding epoch milliseconds. When built with a time zone, get keeps the calendar day but moves
 * midnight from UTC to that zone and put does the reverse, using two calendars kept per instance;
 * with a null zone the seconds are only scaled by 1000.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.DateWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.Calendar;
import java.util.TimeZone;

public class DateWritableBinary implements WritableSerde {

  public static DateWritableBinary of(TimeZone tz) {
    return new DateWritableBinary(tz);
  }

  private DateWritableBinary(TimeZone tz) {
    if (tz != null) {
      this.utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      this.localCalendar = Calendar.getInstance(tz);
    }
  }

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    // Without a zone both calendars stay null, so this branch is the only one taken and no day
    // realignment happens.
    if (this.utcCalendar == null) {
      ((DateWritable) obj).set(buf.getLong() * 1000L);
    } else {
      this.utcCalendar.setTimeInMillis(buf.getLong() * 1000L);
      this.localCalendar.clear();
      this.localCalendar.set(utcCalendar.get(Calendar.YEAR), utcCalendar.get(Calendar.MONTH),
          utcCalendar.get(Calendar.DAY_OF_MONTH));
      ((DateWritable) obj).set(this.localCalendar.getTimeInMillis());
    }
    return obj;
  }

  @Override
  public Writable create() {
    return new DateWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    if (this.utcCalendar == null) {
      buf.putLong(((DateWritable) arg).get() / 1000L);
    } else {
      // Reverse of get: the local day of the stored millis becomes UTC midnight, so 57600000 ms in
      // UTC+8 gives 86400000 ms, written as 86400.
      this.localCalendar.setTimeInMillis(((DateWritable) arg).get());
      this.utcCalendar.clear();
      this.utcCalendar.set(this.localCalendar.get(Calendar.YEAR), this.localCalendar.get(Calendar.MONTH),
          this.localCalendar.get(Calendar.DAY_OF_MONTH));
      buf.putLong(this.utcCalendar.getTimeInMillis() / 1000);
    }
    return 8;
  }

  @Override
  public int getSize(Writable obj) {
    return 8;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((DateWritable) obj).getDate();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((DateWritable) writable).set(((Date) obj).getTime());
  }

  /**
   * Both calendars are mutated on every get and put, so one instance must serve one thread at a
   * time.
   */
  private Calendar utcCalendar;
  private Calendar localCalendar;
}
