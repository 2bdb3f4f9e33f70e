/*
 * Runtime implementations of conversions among Timestamp, java.sql.Date, java.util.Date, numbers,
 * String, Char and Varchar. The Double, Float and BigDecimal overloads of TO_TIMESTAMP read their
 * argument as seconds since the epoch, with any fraction held in Timestamp nanos, while the Long
 * overload reads millis. Methods marked with RangeOfInputTraits name the class in
 * BuiltInDateTimeConverterRangeOfInput that maps predicates on their result back to their input.
 * Static methods use only their argument, and instance methods rely on inherited members such as
 * tz, toString and the parse helpers.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.RangeOfInputTraits;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.Varchar;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * built-in date/timestamp converting functions
 */
public class BuiltInDateTimeConverters
    extends BuiltInDateTimeFunctionProvider {

  /**
   * Nanoseconds per second; it scales between whole seconds and Timestamp nanos in the decimal and
   * double conversions.
   */
  static final long NANOS_OF_ONE_SECOND = 1_000_000_000L;

  // ==========================================================
  // ================ Timestamp converting ====================
  // ==========================================================

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TOINTRangeOfInput.class)
  public static final Integer TO_INT(Timestamp src) {
    if (src == null) {
      return null;
    }

    // The narrowing cast keeps only the low 32 bits of the long second count.
    return (int) seconds(src);
  }

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TOBIGINTRangeOfInput.class)
  public static final Long TO_BIGINT(Timestamp src) {
    if (src == null) {
      return null;
    }

    return seconds(src);
  }

  public static final Float TO_FLOAT(Timestamp src) {
    if (src == null) {
      return null;
    }

    // Goes through TO_DOUBLE, so the nanos fraction is kept and then rounded to float precision.
    return TO_DOUBLE(src).floatValue();
  }

  public static final Double TO_DOUBLE(Timestamp src) {
    if (src == null) {
      return null;
    }

    src.getTime();
    // If seconds(src) is 10 and getNanos is 500,000,000, the sum is 10 + 0.5 = 10.5.
    double seconds = seconds(src);
    double nanos = src.getNanos();
    return seconds + (nanos / 1e9);
  }

  // ========================= TO_STRING ======================

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TOSTRINGRangeOfInput_sql_Date.class)
  public
  final String TO_STRING(java.sql.Date src) {
    if (src == null) {
      return null;
    }

    return toString(src);
  }

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TOSTRINGRangeOfInput_util_Date.class)
  public
  final String TO_STRING(java.util.Date src) {
    if (src == null) {
      return null;
    }

    return toString(src);
  }

  public final String TO_STRING(Timestamp src) {
    if (src == null) {
      return null;
    }

    return toString(src);
  }

  // ========================= TO_DATE ========================

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TODATERangeOfInput_String.class)
  public final java.sql.Date TO_DATE(String src) {
    if (src == null) {
      return null;
    }

    return parseDateStrict(src);
  }

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TODATERangeOfInput_Char.class)
  public final java.sql.Date TO_DATE(Char src) {
    if (src == null) {
      return null;
    }

    // Unwraps to the String overload, so Char and Varchar share its strict parsing.
    return TO_DATE(src.getValue());
  }

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TODATERangeOfInput_Varchar.class)
  public final java.sql.Date TO_DATE(Varchar src) {
    if (src == null) {
      return null;
    }

    return TO_DATE(src.getValue());
  }

  public final java.sql.Date TO_DATE(java.util.Date src) {
    if (src == null) {
      return null;
    }

    // Rewrapped as a Timestamp with the same millis so that toDate can handle it.
    return toDate(new Timestamp(src.getTime()));
  }

  public final java.sql.Date TO_DATE(Timestamp src) {
    return toDate(src);
  }

  // =================== TO_DATETIME ==========================

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TODATETIMERangeOfInput_String.class)
  public final java.util.Date TO_DATETIME(String src) {
    return parseDateTime(src);
  }

  public final java.util.Date TO_DATETIME(Char src) {
    if (src == null) {
      return null;
    }

    return parseDateTime(src.getValue());
  }

  public final java.util.Date TO_DATETIME(Varchar src) {
    if (src == null) {
      return null;
    }

    return parseDateTime(src.getValue());
  }

  public final java.util.Date TO_DATETIME(java.sql.Date src) {
    if (src == null) {
      return null;
    }

    long millis = src.getTime();
    // Subtracts the zone offset in effect at that instant; for example, an offset of +8 hours
    // (28,800,000 ms) moves the value back by that many millis. TO_TIMESTAMP(java.sql.Date) does
    // the same.
    millis -= tz.getOffset(millis);
    return new java.util.Date(millis);
  }

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TODATETIMERangeOfInput_java_sql_Timestamp.class)
  public static final java.util.Date TO_DATETIME(Timestamp src) {
    if (src == null) {
      return null;
    }

    return new java.util.Date(src.getTime());
  }

  // ===================== TO_TIMESTAMP ==========================

  public final Timestamp TO_TIMESTAMP(java.sql.Date date) {
    if (date == null) {
      return null;
    }
    long millis = date.getTime();
    millis -= tz.getOffset(millis);
    return new Timestamp(millis);
  }

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TOTIMESTAMPRangeOfInput_java_util_Date.class)
  public static final Timestamp TO_TIMESTAMP(java.util.Date date) {
    if (date == null) {
      return null;
    }

    return new Timestamp(date.getTime());
  }

  public final Timestamp TO_TIMESTAMP(String s) {
    if (s == null) {
      return null;
    }

    return parseTimestamp(s);
  }

  public final Timestamp TO_TIMESTAMP(Char s) {
    if (s == null) {
      return null;
    }

    return TO_TIMESTAMP(s.getValue());
  }

  public final Timestamp TO_TIMESTAMP(Varchar s) {
    if (s == null) {
      return null;
    }

    return TO_TIMESTAMP(s.getValue());
  }

  @RangeOfInputTraits(BuiltInDateTimeConverterRangeOfInput.TOTIMESTAMPRangeOfInput_Long.class)
  public static final Timestamp TO_TIMESTAMP(Long millis) {
    if (millis == null) {
      return null;
    }

    // The argument is epoch milliseconds, not seconds as in the Double, Float and BigDecimal
    // overloads.
    return new Timestamp(millis);
  }

  public static final Timestamp TO_TIMESTAMP(Double src) {
    if (src == null) {
      return null;
    }

    double d = src;
    // The cast truncates toward zero, so -1.25 gives seconds -1 and leaves a negative fraction.
    long seconds = (long) d;
    int nanos;
    // Going through String.valueOf keeps the double's shortest decimal text, so 0.1 becomes
    // exactly 0.1 rather than its longer binary expansion; intValue below then drops digits past
    // nanoseconds.
    BigDecimal bd = new BigDecimal(String.valueOf(d));
    bd = bd.subtract(new BigDecimal(seconds)).multiply(new BigDecimal(NANOS_OF_ONE_SECOND));
    nanos = bd.intValue();
    long millis = seconds * 1000;

    // a negative fraction moves into the previous second
    if (nanos < 0) {
      // For -1.25, nanos -250,000,000 becomes 750,000,000 and millis -1000 becomes -2000, which is
      // -2 s + 0.75 s.
      millis -= 1_000;
      nanos += NANOS_OF_ONE_SECOND;
    }

    // setNanos replaces the sub-second part that the constructor took from millis; millis is a
    // whole number of seconds, so nothing is lost.
    Timestamp t = new Timestamp(millis);
    t.setNanos(nanos);
    return t;
  }

  public static final Timestamp TO_TIMESTAMP(Float src) {
    if (src == null) {
      return null;
    }

    // Widens to double and reuses that path, so a float such as 0.1f arrives as its widened
    // double, 0.10000000149011612.
    return TO_TIMESTAMP((double) src);
  }

  public final BigDecimal TO_DECIMAL(Timestamp src, Integer precision, Integer scale) {
    if (src == null) {
      return null;
    }

    // Whole seconds times 1e9 plus nanos is divided by 1e9 to get seconds.
    BigDecimal bd = new BigDecimal(seconds(src))
        .multiply(new BigDecimal(NANOS_OF_ONE_SECOND))
        .add(new BigDecimal(src.getNanos()))
        .divide(new BigDecimal(NANOS_OF_ONE_SECOND));
    // The divide above needs no rounding mode because dividing by a power of ten always
    // terminates; createDecimal then applies precision and scale.
    return createDecimal(bd, precision, scale);
  }

  public static final Timestamp TO_TIMESTAMP(BigDecimal src) {
    if (src == null) {
      return null;
    }

    BigDecimal nanosOfOneSecond = new BigDecimal(NANOS_OF_ONE_SECOND);
    BigDecimal totalNanos = src.multiply(nanosOfOneSecond);
    // remainder keeps the dividend's sign, so a negative input gives negative nanos, which are
    // lifted into 0 to 999,999,999; intValue drops digits below one nanosecond.
    int nanos = totalNanos.remainder(nanosOfOneSecond).intValue();
    if (nanos < 0) {
      nanos += NANOS_OF_ONE_SECOND;
    }

    // Removing nanos leaves whole seconds. For example, -1.25 gives a total of -1,250,000,000,
    // nanos of 750,000,000 after the lift, and seconds of (-1,250,000,000 - 750,000,000) / 1e9 =
    // -2, so the result is -2 s + 0.75 s.
    long seconds = totalNanos.subtract(new BigDecimal(nanos))
        .divide(nanosOfOneSecond).longValue();

    Timestamp t = new Timestamp(seconds * 1000);
    t.setNanos(nanos);
    return t;
  }

  // ===================== TO_CHAR / TO_VARCHAR ==========================

  public Char TO_CHAR(CharType returnType, Timestamp src) {
    if (src == null) {
      return null;
    }

    // The text from toString is held in a Char of the declared return length, cast to int; the
    // other TO_CHAR and TO_VARCHAR overloads do the same.
    return new Char(toString(src), (int) returnType.getLength());
  }

  public Char TO_CHAR(CharType returnType, java.util.Date src) {
    if (src == null) {
      return null;
    }

    return new Char(toString(src), (int) returnType.getLength());
  }

  public Char TO_CHAR(CharType returnType, java.sql.Date src) {
    if (src == null) {
      return null;
    }

    return new Char(toString(src), (int) returnType.getLength());
  }

  public Varchar TO_VARCHAR(VarCharType returnType, Timestamp src) {
    if (src == null) {
      return null;
    }

    return new Varchar(toString(src), (int) returnType.getLength());
  }

  public Varchar TO_VARCHAR(VarCharType returnType, java.util.Date src) {
    if (src == null) {
      return null;
    }

    return new Varchar(toString(src), (int) returnType.getLength());
  }

  public Varchar TO_VARCHAR(VarCharType returnType, java.sql.Date src) {
    if (src == null) {
      return null;
    }

    return new Varchar(toString(src), (int) returnType.getLength());
  }
}
