/*
 * Keeps a per-thread project timezone, which is Asia/Shanghai until set.
 */
package com.aliyun.odps.udf.runtime;

import java.util.TimeZone;

public class ProjectTimezone {
  private static ThreadLocal<TimeZone> timezone = new ThreadLocal<TimeZone>() {
    @Override
    protected TimeZone initialValue() {
      return TimeZone.getTimeZone("Asia/Shanghai");
    }
  };

  public static TimeZone get() {
    return timezone.get();
  }

  public static void set(TimeZone tz) {
    timezone.set(tz);
  }

  public static void set(String tz) {
    // Null or empty input is ignored and the previous zone is kept; TimeZone.getTimeZone maps an
    // unrecognized ID to GMT.
    if (tz == null || tz.isEmpty()) {
      return;
    }
    timezone.set(TimeZone.getTimeZone(tz));
  }
}
