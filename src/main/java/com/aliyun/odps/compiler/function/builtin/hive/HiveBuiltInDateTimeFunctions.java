/*
 * Adds Hive-style date functions to the inherited built-ins. TRUNC parses a date string and moves
 * it to the first day of its month or year in UTC. FROM_UNIXTIME renders epoch seconds with the
 * inherited pattern or a given one. The one-argument UNIX_TIMESTAMP and TO_UNIX_TIMESTAMP apply
 * the inherited two-argument form with a fixed date-time pattern.
 */
package com.aliyun.odps.compiler.function.builtin.hive;

import com.aliyun.odps.compiler.function.MappingTypeTraits;
import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.ODPSFunction;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HiveBuiltInDateTimeFunctions extends BuiltInDateTimeFunctions {

  @ODPSFunction
  public Integer WEEKOFYEAR(@NullPropagation String s) {
    return super.weekOfYear(s);
  }

  /**
   * A Void argument can only be null, so the week is null.
   */
  @ODPSFunction(forceFold = true)
  public static Integer WEEKOFYEAR(Void s) {
    return null;
  }

  // 返回date表示时间的当前periodType的开始时间。periodType可以为 MONTH/MON/MM, YEAR/YY/YYYY
  @ODPSFunction
  public String TRUNC(
      @NullPropagation String date,
      @NullPropagation @NoConversion String format) {

    if (date == null || format == null) {
      return null;
    }
    // When parseDate returns null, TRUNC returns null instead of going on.
    Date d = parseDate(date);
    if (d == null) {
      return null;
    }

    return evalDate(d, format);
  }

  protected String evalDate(Date d, String format) {
    Calendar calendar = calendarOfUTC();
    calendar.setTime(d);
    // Format matching is exact and case-sensitive: MONTH, MON and MM move to day 1, YEAR, YYYY and
    // YY move to January 1, and any other format gives null.
    if ("MONTH".equals(format) || "MON".equals(format) || "MM".equals(format)) {
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      return dateFormat().format(calendar.getTime());
    }
    if ("YEAR".equals(format) || "YYYY".equals(format) || "YY".equals(format)) {
      calendar.set(Calendar.MONTH, 0);
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      return dateFormat().format(calendar.getTime());
    }
    return null;
  }

  @ODPSFunction
  @MappingTypeTraits(isInjective = true, isSurjective = true, isBijective = true)
  public String FROM_UNIXTIME(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long unixtime) {
    if (unixtime == null) {
      return null;
    }
    // Seconds become milliseconds for java.util.Date, so 1 gives one second past the epoch.
    java.util.Date date = new java.util.Date(unixtime * 1000L);
    return dateTimeFormat().format(date);
  }

  @ODPSFunction
  public String FROM_UNIXTIME(Long unixtime, String format) {
    if (unixtime == null || format == null) {
      return null;
    }
    java.util.Date date = new java.util.Date(unixtime * 1000L);
    // A new formatter on each call carries the given pattern and the function's time zone, so no
    // formatter is shared between calls.
    SimpleDateFormat dateFormat = new SimpleDateFormat(format);
    dateFormat.setTimeZone(getTimeZone());
    return dateFormat.format(date);
  }


  @ODPSFunction
  public Long UNIX_TIMESTAMP(String s) {
    // Delegates to the inherited two-argument overload with a fixed date-time pattern.
    return UNIX_TIMESTAMP(s, "yyyy-MM-dd HH:mm:ss");
  }

  @ODPSFunction
  public Long TO_UNIX_TIMESTAMP(String s) {
    return UNIX_TIMESTAMP(s);
  }
}
