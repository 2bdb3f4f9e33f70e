/*
 * Implements date and time SQL functions on java.util.Date values, building a fresh Calendar or
 * SimpleDateFormat on each call. Each of these is set to the project time zone from getTimeZone(),
 * or to UTC_TIMEZONE when the value is a java.sql.Date. Date part names are mapped to Calendar
 * fields by field(), and the public functions reach that mapping through fieldOrBadData(), which
 * reports an unknown name with handleBadData and passes -1 on. DATEDIFF, DATETRUNC and LASTDAY all
 * rely on truncate(), which zeroes every field below the chosen one. SQL format patterns are
 * rewritten by toJavaPattern() before TO_CHAR, TO_DATE and ISDATE hand them to SimpleDateFormat,
 * while UNIX_TIMESTAMP and DATE_FORMAT take Java patterns as they are.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NullPropagation;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The date/time scalar functions shared by the ODPS and the Hive built-in sets, and the helpers
 * their subclasses use. DATETIME arithmetic is done in the project time zone.
 *
 * Date part names (DATEADD, DATEDIFF, DATEPART, DATETRUNC) are case-insensitive:
 * yyyy/year, mm/mon/month, dd/day, hh/hour, mi/minute, ss/second. Format patterns (TO_CHAR,
 * TO_DATE) use yyyy, mm, dd, hh, mi, ss and ff3; other characters are copied as they are.
 */
public class BuiltInDateTimeFunctions extends BuiltInDateTimeFunctionProvider {

  /**
   * Every field is cleared, so no field from the current time is left over for later set() calls;
   * a new instance is made per call because Calendar is mutable.
   */
  protected Calendar calendarOfUTC() {
    Calendar calendar = new GregorianCalendar(UTC_TIMEZONE, Locale.ROOT);
    calendar.clear();
    return calendar;
  }

  /**
   * Same as calendarOfUTC but in the project time zone; all DATETIME arithmetic in this class goes
   * through it.
   */
  protected Calendar calendar() {
    Calendar calendar = new GregorianCalendar(getTimeZone(), Locale.ROOT);
    calendar.clear();
    return calendar;
  }

  /**
   * 'yyyy-MM-dd' in UTC, the form of DATE values.
   */
  protected SimpleDateFormat dateFormat() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    format.setTimeZone(UTC_TIMEZONE);
    // Strict parsing: a month of 13 or a day of 30 in February fails instead of rolling over into
    // the next month.
    format.setLenient(false);
    return format;
  }

  /**
   * 'yyyy-MM-dd HH:mm:ss' in the project time zone, the form of DATETIME values.
   */
  protected SimpleDateFormat dateTimeFormat() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    format.setTimeZone(getTimeZone());
    format.setLenient(false);
    return format;
  }

  /**
   * ISO week of the year (weeks start on Monday, week 1 holds the first Thursday).
   */
  protected Integer weekOfYear(Date date) {
    if (date == null) {
      return null;
    }
    // DATE values are read in UTC so the day does not shift by the project offset; DATETIME values
    // use the project zone.
    Calendar calendar = date instanceof java.sql.Date ? calendarOfUTC() : calendar();
    // A Monday week start with at least 4 days in week 1 gives ISO weeks: if the year starts on a
    // Friday, that first partial week has only 3 days, so those days count as week 52 or 53 of the
    // year before.
    calendar.setFirstDayOfWeek(Calendar.MONDAY);
    calendar.setMinimalDaysInFirstWeek(4);
    calendar.setTime(date);
    return calendar.get(Calendar.WEEK_OF_YEAR);
  }

  protected Integer weekOfYear(String s) {
    if (s == null) {
      return null;
    }
    // A null from the inherited parseDate means the text is not a valid date, which is reported as
    // bad data and gives NULL.
    Date d = parseDate(s);
    if (d == null) {
      handleBadData("Invalid arguments - weekofyear got an invalid date: " + s);
      return null;
    }
    return weekOfYear(d);
  }

  /**
   * Maps a date part name, in any case, to a Calendar field constant, or to -1 for an unknown
   * name; every caller tests for that -1.
   */
  private static int field(String datepart) {
    switch (datepart.toLowerCase()) {
      case "yyyy":
      case "year":
        return Calendar.YEAR;
      case "mm":
      case "mon":
      case "month":
        return Calendar.MONTH;
      case "dd":
      case "day":
        return Calendar.DAY_OF_MONTH;
      case "hh":
      case "hour":
        return Calendar.HOUR_OF_DAY;
      case "mi":
      case "minute":
        return Calendar.MINUTE;
      case "ss":
      case "second":
        return Calendar.SECOND;
      default:
        return -1;
    }
  }

  /**
   * handleBadData can throw in strict mode; when it returns instead, the -1 is passed on so the
   * caller returns NULL.
   */
  private int fieldOrBadData(String datepart) {
    int f = field(datepart);
    if (f < 0) {
      handleBadData("Invalid arguments - unsupported date part: " + datepart);
    }
    return f;
  }

  /**
   * Turns a pattern such as 'yyyy-mm-dd hh:mi:ss' into a SimpleDateFormat pattern.
   */
  static String toJavaPattern(String format) {
    StringBuilder sb = new StringBuilder();
    // Tokens are matched on a lower-cased copy so they are case-insensitive, while other
    // characters are copied from the original text and keep their case.
    String lower = format.toLowerCase();
    int i = 0;
    while (i < format.length()) {
      // Order matters: yyyy and ff3 are tried before the two-letter tokens, and mm (month) before
      // mi (minute). Example: 'YYYY-MM-DD HH:MI:SS' becomes 'yyyy-MM-dd HH:mm:ss'.
      if (lower.startsWith("yyyy", i)) {
        sb.append("yyyy");
        i += 4;
      } else if (lower.startsWith("ff3", i)) {
        sb.append("SSS");
        i += 3;
      } else if (lower.startsWith("mm", i)) {
        sb.append("MM");
        i += 2;
      } else if (lower.startsWith("dd", i)) {
        sb.append("dd");
        i += 2;
      } else if (lower.startsWith("hh", i)) {
        sb.append("HH");
        i += 2;
      } else if (lower.startsWith("mi", i)) {
        sb.append("mm");
        i += 2;
      } else if (lower.startsWith("ss", i)) {
        sb.append("ss");
        i += 2;
      } else {
        char c = format.charAt(i);
        // Other letters and single quotes are quoted so SimpleDateFormat reads them literally: a
        // 'T' becomes 'T' inside quotes, a quote becomes a doubled quote inside quotes, and a lone
        // y that is not part of yyyy stays literal too.
        if (Character.isLetter(c) || c == '\'') {
          sb.append('\'').append(c == '\'' ? "''" : String.valueOf(c)).append('\'');
        } else {
          sb.append(c);
        }
        i += 1;
      }
    }
    return sb.toString();
  }

  @ODPSFunction
  public Date DATEADD(@NullPropagation Date date, @NullPropagation Long delta,
                      @NullPropagation @NoConversion String datepart) {
    if (date == null || delta == null || datepart == null) {
      return null;
    }
    // An unknown date part gives NULL once it has been reported.
    int f = fieldOrBadData(datepart);
    if (f < 0) {
      return null;
    }
    Calendar calendar = calendar();
    calendar.setTime(date);
    // Math.toIntExact throws ArithmeticException when delta is outside the int range. Calendar.add
    // keeps the day in range, so adding 1 month to the 31st of a month lands on the last day of
    // the next month.
    calendar.add(f, Math.toIntExact(delta));
    return calendar.getTime();
  }

  /**
   * date1 - date2 in whole units of the date part; months and years count calendar boundaries.
   */
  @ODPSFunction
  public Long DATEDIFF(@NullPropagation Date date1, @NullPropagation Date date2,
                       @NullPropagation @NoConversion String datepart) {
    if (date1 == null || date2 == null || datepart == null) {
      return null;
    }
    int f = fieldOrBadData(datepart);
    if (f < 0) {
      return null;
    }
    // Both sides are truncated to the unit first, so every case counts boundaries crossed: from
    // 10:59 to 11:00 is 1 hour, even though only one minute passes.
    Calendar c1 = calendar();
    c1.setTime(truncate(date1, f));
    Calendar c2 = calendar();
    c2.setTime(truncate(date2, f));
    switch (f) {
      case Calendar.YEAR:
        return (long) (c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR));
      case Calendar.MONTH:
        return (c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR)) * 12L
            + c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
      case Calendar.DAY_OF_MONTH: {
        // Adding the zone and DST offsets turns instants into local milliseconds, so dividing by
        // one day counts local calendar days even across a 23-hour DST day. floorDiv keeps days
        // before the epoch in the right bucket.
        long o1 = c1.getTimeInMillis() + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET);
        long o2 = c2.getTimeInMillis() + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET);
        return Math.floorDiv(o1, 86_400_000L) - Math.floorDiv(o2, 86_400_000L);
      }
      case Calendar.HOUR_OF_DAY:
        // After truncation both values sit on whole local hours, so the truncating division counts
        // hour boundaries between them.
        return (c1.getTimeInMillis() - c2.getTimeInMillis()) / 3_600_000L;
      case Calendar.MINUTE:
        return (c1.getTimeInMillis() - c2.getTimeInMillis()) / 60_000L;
      default:
        return (c1.getTimeInMillis() - c2.getTimeInMillis()) / 1_000L;
    }
  }

  @ODPSFunction
  public Long DATEPART(@NullPropagation Date date, @NullPropagation @NoConversion String datepart) {
    if (date == null || datepart == null) {
      return null;
    }
    int f = fieldOrBadData(datepart);
    if (f < 0) {
      return null;
    }
    Calendar calendar = calendar();
    calendar.setTime(date);
    // Calendar.MONTH is 0-based, hence the +1 so that January is 1; the other fields are already
    // in their usual ranges.
    long v = calendar.get(f);
    return f == Calendar.MONTH ? v + 1 : v;
  }

  /**
   * Clears every field below f by falling through the cases. For MONTH, the day becomes 1 and the
   * hour, minute, second and millisecond become 0. SECOND reaches only the default case and clears
   * milliseconds. Fields are set in the project zone, so DAY gives local midnight.
   */
  private Date truncate(Date date, int f) {
    Calendar calendar = calendar();
    calendar.setTime(date);
    switch (f) {
      case Calendar.YEAR:
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        // fall through
      case Calendar.MONTH:
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // fall through
      case Calendar.DAY_OF_MONTH:
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // fall through
      case Calendar.HOUR_OF_DAY:
        calendar.set(Calendar.MINUTE, 0);
        // fall through
      case Calendar.MINUTE:
        calendar.set(Calendar.SECOND, 0);
        // fall through
      default:
        calendar.set(Calendar.MILLISECOND, 0);
    }
    return calendar.getTime();
  }

  @ODPSFunction
  public Date DATETRUNC(@NullPropagation Date date, @NullPropagation @NoConversion String datepart) {
    if (date == null || datepart == null) {
      return null;
    }
    int f = fieldOrBadData(datepart);
    if (f < 0) {
      return null;
    }
    return truncate(date, f);
  }

  @ODPSFunction
  public String TO_CHAR(@NullPropagation Date date, @NullPropagation @NoConversion String format) {
    if (date == null || format == null) {
      return null;
    }
    return format(date, toJavaPattern(format));
  }

  @ODPSFunction
  public Date TO_DATE(@NullPropagation String s, @NullPropagation @NoConversion String format) {
    if (s == null || format == null) {
      return null;
    }
    // The text is read as a DATETIME in the project time zone; a mismatch is reported as bad data
    // and gives NULL.
    Date d = parseWhole(s, format);
    if (d == null) {
      handleBadData(String.format("Invalid arguments - '%s' does not match format '%s'", s, format));
      return null;
    }
    return d;
  }

  @ODPSFunction
  public Boolean ISDATE(String s, @NoConversion String format) {
    // Unlike the other functions, NULL input gives false here, not NULL.
    if (s == null || format == null) {
      return false;
    }
    return parseWhole(s, format) != null;
  }

  /**
   * The whole text read strictly in the pattern, in the project time zone; null when it does not
   * match.
   */
  private Date parseWhole(String s, String format) {
    SimpleDateFormat f = new SimpleDateFormat(toJavaPattern(format), Locale.ROOT);
    f.setTimeZone(getTimeZone());
    f.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    Date d = f.parse(s, pos);
    // parse stops at the first character it cannot use, so requiring the index to reach the end
    // rejects text that has anything trailing after a full match.
    return pos.getIndex() == s.length() ? d : null;
  }

  @ODPSFunction(isDeterministic = false)
  public Date GETDATE() {
    // When the context has a query timestamp, every call in the query gets that same instant;
    // otherwise the system clock is read.
    Timestamp queryTime = context == null ? null : context.getQueryTimestamp();
    return new Date(queryTime == null ? System.currentTimeMillis() : queryTime.getTime());
  }

  @ODPSFunction
  public Long YEAR(@NullPropagation Date date) {
    return DATEPART(date, "yyyy");
  }

  @ODPSFunction
  public Long MONTH(@NullPropagation Date date) {
    return DATEPART(date, "mm");
  }

  @ODPSFunction
  public Long DAY(@NullPropagation Date date) {
    return DATEPART(date, "dd");
  }

  @ODPSFunction
  public Long HOUR(@NullPropagation Date date) {
    return DATEPART(date, "hh");
  }

  @ODPSFunction
  public Long MINUTE(@NullPropagation Date date) {
    return DATEPART(date, "mi");
  }

  @ODPSFunction
  public Long SECOND(@NullPropagation Date date) {
    return DATEPART(date, "ss");
  }

  /**
   * Day of the week, Monday 0 to Sunday 6.
   */
  @ODPSFunction
  public Long WEEKDAY(@NullPropagation Date date) {
    if (date == null) {
      return null;
    }
    Calendar calendar = calendar();
    calendar.setTime(date);
    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5 and taking the remainder mod 7 maps
    // Monday 2 to 0 and Sunday 1 to 6.
    return (long) ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7);
  }

  /**
   * Midnight of the last day of the date's month.
   */
  @ODPSFunction
  public Date LASTDAY(@NullPropagation Date date) {
    if (date == null) {
      return null;
    }
    Calendar calendar = calendar();
    // First day of the month, plus one month, minus one day, which gives the last day at local
    // midnight, since truncate cleared the time.
    calendar.setTime(truncate(date, Calendar.MONTH));
    calendar.add(Calendar.MONTH, 1);
    calendar.add(Calendar.DAY_OF_MONTH, -1);
    return calendar.getTime();
  }

  @ODPSFunction
  public static Long UNIX_TIMESTAMP(@NullPropagation Date date) {
    if (date == null) {
      return null;
    }
    // floorDiv rounds toward minus infinity, so an instant 1 ms before the epoch gives -1 rather
    // than 0.
    return Math.floorDiv(date.getTime(), 1000L);
  }

  /**
   * Seconds since the epoch of a text in the given Java date pattern, in the project time zone.
   */
  @ODPSFunction
  public Long UNIX_TIMESTAMP(String s, String format) {
    if (s == null || format == null) {
      return null;
    }
    // The format is used as a Java pattern directly, without toJavaPattern. Text that does not
    // parse gives NULL without a bad-data report, and characters after a parsed prefix are not
    // checked.
    SimpleDateFormat f = new SimpleDateFormat(format, Locale.ROOT);
    f.setTimeZone(getTimeZone());
    ParsePosition pos = new ParsePosition(0);
    Date d = f.parse(s, pos);
    if (d == null) {
      return null;
    }
    return Math.floorDiv(d.getTime(), 1000L);
  }

  /**
   * A date, datetime or timestamp in a Java date pattern. A string is read as a timestamp, else as
   * a date. DATE values are formatted in UTC (their form), the others in the project time zone.
   */
  @ODPSFunction
  public String DATE_FORMAT(@NullPropagation String s, @NullPropagation @NoConversion String format) {
    if (s == null || format == null) {
      return null;
    }
    // Both parsers are inherited; when neither can read the text, it is reported as bad data.
    Date d = parseTimestamp(s);
    if (d == null) {
      d = parseDate(s);
    }
    if (d == null) {
      handleBadData("Invalid arguments - date_format got an invalid date: " + s);
      return null;
    }
    return format(d, format);
  }

  @ODPSFunction
  public String DATE_FORMAT(@NullPropagation java.sql.Date date, @NullPropagation @NoConversion String format) {
    return date == null || format == null ? null : format(date, format);
  }

  @ODPSFunction
  public String DATE_FORMAT(@NullPropagation Timestamp ts, @NullPropagation @NoConversion String format) {
    return ts == null || format == null ? null : format(ts, format);
  }

  private String format(Date d, String format) {
    SimpleDateFormat f = new SimpleDateFormat(format, Locale.ROOT);
    // The zone has to match how the value was built: a DATE formatted in a zone west of UTC would
    // show the day before.
    f.setTimeZone(d instanceof java.sql.Date ? UTC_TIMEZONE : getTimeZone());
    return f.format(d);
  }
}
