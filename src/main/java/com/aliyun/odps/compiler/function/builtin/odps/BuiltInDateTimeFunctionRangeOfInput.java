package com.aliyun.odps.compiler.function.builtin.odps;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Helpers for the range rules of the date/time functions.
 */
public class BuiltInDateTimeFunctionRangeOfInput {

  /**
   * Whether a date of the given year converts to and from its text form in the time zone without
   * loss: the year must lie in 1..9999, and the zone's offset at the start of that year must be a
   * whole number of minutes (zones had second-level local mean time offsets in early years, which
   * the text form cannot carry).
   */
  public static boolean dateCanConvert(TimeZone tz, int year) {
    if (year < 1 || year > 9999) {
      return false;
    }
    if (tz == null) {
      return true;
    }
    Calendar calendar = new GregorianCalendar(tz);
    // clear drops the current time of day, so the offset is taken exactly at local midnight of 1
    // January.
    calendar.clear();
    calendar.set(year, Calendar.JANUARY, 1);
    int offset = tz.getOffset(calendar.getTimeInMillis());
    // Example: an offset of +8:05:43 leaves a 43-second remainder and fails.
    return offset % 60000 == 0;
  }
}
