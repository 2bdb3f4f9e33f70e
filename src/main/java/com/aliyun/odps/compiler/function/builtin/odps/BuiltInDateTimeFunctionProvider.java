package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Base of the date/time built-ins: reading and writing DATE, DATETIME and TIMESTAMP values in the
 * project's time zone.
 *
 * Value conventions: a DATE is a java.sql.Date holding midnight UTC of the day; a DATETIME is a
 * java.util.Date and a TIMESTAMP a java.sql.Timestamp, both instants shown in the project time
 * zone. Text forms are 'yyyy-MM-dd', 'yyyy-MM-dd HH:mm:ss' and 'yyyy-MM-dd HH:mm:ss[.f...]'
 * (up to nine fraction digits). The parse methods return null for text they cannot read.
 */
public class BuiltInDateTimeFunctionProvider extends BuiltInFunctionProvider {

  public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

  /**
   * STRICT resolving with the ISO chronology rejects a day such as 2023-02-30 instead of moving it
   * into March; width 4 takes exactly four year digits.
   */
  private static final DateTimeFormatter DATE_FORMAT = new DateTimeFormatterBuilder()
      .appendValue(ChronoField.YEAR, 4)
      .appendLiteral('-')
      .appendValue(ChronoField.MONTH_OF_YEAR, 2)
      .appendLiteral('-')
      .appendValue(ChronoField.DAY_OF_MONTH, 2)
      .toFormatter()
      .withResolverStyle(ResolverStyle.STRICT)
      .withChronology(java.time.chrono.IsoChronology.INSTANCE);

  /**
   * The fraction is optional, and with the decimal point flag '.5' reads as 500000000 nanoseconds.
   * With minimum width 0 a zero fraction is written as nothing, which the formatting code relies
   * on after withNano(0).
   */
  private static final DateTimeFormatter DATETIME_FORMAT = new DateTimeFormatterBuilder()
      .append(DATE_FORMAT)
      .appendLiteral(' ')
      .appendValue(ChronoField.HOUR_OF_DAY, 2)
      .appendLiteral(':')
      .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
      .appendLiteral(':')
      .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
      .optionalStart()
      .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
      .optionalEnd()
      .toFormatter()
      .withResolverStyle(ResolverStyle.STRICT)
      .withChronology(java.time.chrono.IsoChronology.INSTANCE);

  /**
   * The project time zone; the JVM default until initialize gives the context's zone.
   */
  protected TimeZone tz = TimeZone.getDefault();

  @Override
  public void initialize(FunctionExecutionContext context) {
    super.initialize(context);
    // A context without a zone keeps the current value, the JVM default.
    TimeZone projectTimeZone = context.getProjectTimeZone();
    if (projectTimeZone != null) {
      tz = projectTimeZone;
    }
  }

  public TimeZone getTimeZone() {
    return tz;
  }

  protected ZoneId zone() {
    return tz.toZoneId();
  }

  /**
   * Whether the date lies in 0001-01-01 .. 9999-12-31 (counted in UTC).
   */
  public static boolean checkDateRange(Date date) {
    if (date == null) {
      return false;
    }
    // Counted in a UTC calendar so the range does not shift with the project zone. The ERA check
    // is needed because a year BC also reads as a positive YEAR.
    Calendar calendar = new GregorianCalendar(UTC_TIMEZONE);
    calendar.setTime(date);
    int year = calendar.get(Calendar.YEAR);
    return calendar.get(Calendar.ERA) == GregorianCalendar.AD && year >= 1 && year <= 9999;
  }

  /**
   * Whole seconds since the epoch, rounded down.
   */
  public static long seconds(Timestamp ts) {
    // floorDiv keeps instants before 1970 on the earlier second: -1500 ms gives -2, not -1.
    return Math.floorDiv(ts.getTime(), 1000L);
  }

  public String toString(Date datetime) {
    // The subtypes are tested first because java.sql.Date and Timestamp extend java.util.Date and
    // have their own text forms.
    if (datetime instanceof java.sql.Date) {
      return toString((java.sql.Date) datetime);
    }
    if (datetime instanceof Timestamp) {
      return toString((Timestamp) datetime);
    }
    LocalDateTime ldt = LocalDateTime.ofInstant(datetime.toInstant(), zone());
    // Milliseconds are dropped, as the DATETIME text has no fraction.
    return DATETIME_FORMAT.format(ldt.withNano(0));
  }

  public String toString(java.sql.Date date) {
    // Read in UTC to match the midnight-UTC DATE convention; in the project zone a zone west of
    // UTC would show the previous day.
    LocalDate ld = LocalDateTime.ofEpochSecond(Math.floorDiv(date.getTime(), 1000L), 0, ZoneOffset.UTC)
        .toLocalDate();
    return DATE_FORMAT.format(ld);
  }

  /**
   * The fraction is written only when there is one, without trailing zeros.
   */
  public String toString(Timestamp ts) {
    // The offset is taken at the whole-second instant, and ofEpochSecond adds it to give the local
    // time. The nanos from getNanos carry the full fraction of the second.
    LocalDateTime ldt = LocalDateTime.ofEpochSecond(seconds(ts), ts.getNanos(),
        zone().getRules().getOffset(java.time.Instant.ofEpochSecond(seconds(ts))));
    StringBuilder buf = new StringBuilder(DATETIME_FORMAT.format(ldt.withNano(0)));
    if (ts.getNanos() != 0) {
      // Example: 120000000 nanoseconds pad to '120000000' and are written as '.12'.
      String nanos = String.format("%09d", ts.getNanos());
      int end = nanos.length();
      while (end > 1 && nanos.charAt(end - 1) == '0') {
        --end;
      }
      buf.append('.').append(nanos, 0, end);
    }
    return buf.toString();
  }

  /**
   * The day of the timestamp in the project time zone.
   */
  public java.sql.Date toDate(Timestamp ts) {
    if (ts == null) {
      return null;
    }
    // The day is taken in the project zone, then stored as midnight UTC of that day, per the DATE
    // convention.
    LocalDate ld = LocalDateTime.ofInstant(ts.toInstant(), zone()).toLocalDate();
    return new java.sql.Date(ld.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
  }

  /**
   * Reads exactly 'yyyy-MM-dd'.
   */
  public java.sql.Date parseDateStrict(String s) {
    if (s == null) {
      return null;
    }
    try {
      // trim allows surrounding white space; any other extra character makes the parse fail.
      LocalDate ld = LocalDate.parse(s.trim(), DATE_FORMAT);
      return new java.sql.Date(ld.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
    } catch (DateTimeParseException e) {
      return null;
    }
  }

  /**
   * Reads 'yyyy-MM-dd', also followed by a time part, which is ignored.
   */
  public java.sql.Date parseDate(String s) {
    if (s == null) {
      return null;
    }
    String text = s.trim();
    // Only the first ten characters are read as the date. A longer text must then also parse as a
    // full datetime, so '2024-01-01xyz' gives null.
    java.sql.Date d = parseDateStrict(text.length() > 10 ? text.substring(0, 10) : text);
    if (d != null && text.length() > 10 && parseDateTime(text) == null) {
      return null;
    }
    return d;
  }

  /**
   * Reads 'yyyy-MM-dd HH:mm:ss' (a fraction is dropped) in the project time zone.
   */
  public Date parseDateTime(String s) {
    LocalDateTime ldt = parseLocalDateTime(s);
    if (ldt == null) {
      return null;
    }
    // A local time skipped by a daylight saving change moves forward by the gap, and in an overlap
    // the earlier offset is used, as atZone does.
    return Date.from(ldt.withNano(0).atZone(zone()).toInstant());
  }

  /**
   * Reads 'yyyy-MM-dd HH:mm:ss[.fffffffff]' in the project time zone.
   */
  public Timestamp parseTimestamp(String s) {
    LocalDateTime ldt = parseLocalDateTime(s);
    if (ldt == null) {
      return null;
    }
    // The instant is built from whole seconds, and setNanos then replaces its millisecond part
    // with the full fraction, so digits below a millisecond survive.
    Timestamp ts = new Timestamp(ldt.withNano(0).atZone(zone()).toInstant().toEpochMilli());
    ts.setNanos(ldt.getNano());
    return ts;
  }

  private static LocalDateTime parseLocalDateTime(String s) {
    if (s == null) {
      return null;
    }
    try {
      return LocalDateTime.parse(s.trim(), DATETIME_FORMAT);
    } catch (DateTimeException e) {
      return null;
    }
  }

  /**
   * Brings a value to the given scale (rounding half up) and checks it fits the precision;
   * a value that does not fit is bad data and gives null.
   */
  protected BigDecimal createDecimal(BigDecimal value, Integer precision, Integer scale) {
    if (value == null) {
      return null;
    }
    BigDecimal result = value;
    if (scale != null) {
      // HALF_UP: 1.235 at scale 2 becomes 1.24 and -1.235 becomes -1.24.
      result = result.setScale(scale, RoundingMode.HALF_UP);
    }
    if (precision != null) {
      // Example: 123.45 for DECIMAL(4,2) has 3 integer digits but 2 are allowed, so it is bad
      // data. A value below 1 gives a negative count: 0.05 has precision 1 and scale 2.
      int intDigits = result.precision() - result.scale();
      int allowed = precision - (scale == null ? result.scale() : scale);
      if (intDigits > allowed) {
        handleBadData(String.format("Data overflow - %s does not fit DECIMAL(%d,%d)", value, precision,
            scale == null ? result.scale() : scale));
        return null;
      }
    }
    return result;
  }
}
