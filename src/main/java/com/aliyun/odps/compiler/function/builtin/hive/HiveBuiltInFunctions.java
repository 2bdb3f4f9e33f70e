/*
 * Adds Hive-style scalar functions to the inherited built-ins, many of them delegating to
 * inherited helpers. The math overloads return null for arguments outside their domain, SIZE gives
 * -1 for null, and ROUND covers each integer width and double. PRINTF formats date arguments in
 * the project time zone, and CONV converts between bases on a 64-slot digit buffer read as an
 * unsigned 64-bit value.
 */
package com.aliyun.odps.compiler.function.builtin.hive;

import com.aliyun.odps.compiler.function.IsPrimitive;
import com.aliyun.odps.compiler.function.IsRange;
import com.aliyun.odps.compiler.function.TypeResolver;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.ODPSFunction;
import com.aliyun.odps.data.Binary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HiveBuiltInFunctions extends BuiltInFunctions {

	@ODPSFunction
	public static Double ACOS(Double a) {
		return acos(a);
	}

	@ODPSFunction
	public static Double ACOS(BigDecimal a) {
		return acos(a);
	}

	@ODPSFunction
	public static Double ASIN(BigDecimal a) {
		return asin(a);
	}

	@ODPSFunction
	public static Double ASIN(Double a) {
		return asin(a);
	}

	@ODPSFunction
	@TypeResolver(BuiltInFunctions.CeilFloorDecimalTypeResolver.class)
	public static BigDecimal CEIL(BigDecimal a) {
		return ceil(a);
	}

	@ODPSFunction
	@TypeResolver(BuiltInFunctions.CeilFloorDecimalTypeResolver.class)
	public static BigDecimal CEILING(BigDecimal a) {
		return ceil(a);
	}

	@ODPSFunction
	@TypeResolver(BuiltInFunctions.CeilFloorDecimalTypeResolver.class)
	public static BigDecimal FLOOR(BigDecimal a) {
		return floor(a);
	}

	/**
	 * Null or non-positive input gives null, so ln only sees positive values.
	 */
	@ODPSFunction
	public Double LN(Double a) {
		if (a == null) {
			return null;
		}
		if (a <= 0) {
			return null;
		}
		return ln(a);
	}

	@ODPSFunction
	public static Double LN(BigDecimal a) {
		return ln(a);
	}

	/**
	 * One-argument LOG is the natural log and gives the same null results as LN.
	 */
	@ODPSFunction
	public Double LOG(Double x) {
		return LN(x);
	}

	@ODPSFunction
	public Double LOG(Double base, Double x) {
		if (base == null || x == null) {
			return null;
		}
		// A base of 1 or less, or a non-positive x, gives null; otherwise change of base applies,
		// so base 2 with x 8 gives 3.
		if (base <= 1 || x <= 0) {
			return null;
		}
		return Math.log(x) / Math.log(base);
	}

	@ODPSFunction
	public Double LOG(@IsRange(minValue = 0, minIncluded = false) BigDecimal base,
                    @IsRange(minValue = 0, minIncluded = false) BigDecimal x) {
		return log(base, x);
	}

	@ODPSFunction
	public static Double LOG(@IsRange(minValue = 0, minIncluded = false) BigDecimal x) {
		return log(x);
	}

	@ODPSFunction
	public Double SQRT(Double a) {
		if (a == null) {
			return null;
		}
		// Negative input gives null rather than reaching sqrt.
		if (a < 0) {
			return null;
		}
		return sqrt(a);
	}

	@ODPSFunction
	public static Double SQRT(BigDecimal a) {
		return sqrt(a);
	}

	@ODPSFunction
	public static Integer ASCII(String str) {
		return ascii(str);
	}

	@ODPSFunction
	public static Integer LENGTH(String str) {
		return length(str);
	}

	@ODPSFunction
	public static Integer LENGTHB(String str) {
		return lengthhb(str);
	}

	@ODPSFunction
	public static Integer LENGTH(Binary data) {
		return length(data);
	}

	@ODPSFunction(forceFold = true)
	public static Integer LENGTH(Void v) {
		return null;
	}

	@ODPSFunction
	public static Integer FIND_IN_SET(String s1, String s2) {
		return findInSet(s1, s2);
	}

	@ODPSFunction
	public Integer INSTR(String s1, String s2) {
		return super.instr(s1, s2);
	}

	@ODPSFunction
	public static <T> Integer SIZE(List<T> a) {
		// Null gives -1, not null, as the Map and Void overloads also do.
		if (a == null) {
			return -1;
		}
		return size(a);
	}

	@ODPSFunction
	public static <K, V> Integer SIZE(Map<K, V> a) {
		if (a == null) {
			return -1;
		}
		return size(a);
	}

	@ODPSFunction(forceFold = true)
	public static Integer SIZE(Void a) {
		return -1;
	}

	/**
	 * An integer has no fraction, so rounding without a scale returns the value unchanged; the
	 * Short, Integer and Long overloads do the same.
	 */
	@ODPSFunction
	public static Byte ROUND(Byte n) {
		return n;
	}

	@ODPSFunction
	public static Byte ROUND(Byte n, Long scale) {
		if (n == null || scale == null) {
			return null;
		}
		return (byte) integerRound(n, scale);
	}

	@ODPSFunction
	public static Short ROUND(Short n) {
		return n;
	}

	@ODPSFunction
	public static Short ROUND(Short n, Long scale) {
		if (n == null || scale == null) {
			return null;
		}
		return (short) integerRound(n, scale);
	}

	@ODPSFunction
	public static Integer ROUND(Integer n) {
		return n;
	}

	@ODPSFunction
	public static Integer ROUND(Integer n, Long scale) {
		if (n == null || scale == null) {
			return null;
		}
		return (int) integerRound(n, scale);
	}

	@ODPSFunction
	public static Long ROUND(Long n) {
		return n;
	}

	@ODPSFunction
	public static Long ROUND(Long n, Long scale) {
		if (n == null || scale == null) {
			return null;
		}
		return integerRound(n, scale);
	}

	/**
	 * Only a negative scale changes the value, rounding HALF_UP to that power of ten: 1250 at -2
	 * gives 1300, and -1250 gives -1300.
	 */
	private static long integerRound(long n, long scale) {
		if (scale >= 0) {
			return n;
		}
		return BigDecimal.valueOf(n).setScale((int) scale, RoundingMode.HALF_UP).longValue();
	}

	@ODPSFunction(isDeterministic = false)
	public static Integer HASH(@IsPrimitive Object... value) {
		if (value == null) {
			return 0;
		}
		throw new UnsupportedOperationException();
	}

	@ODPSFunction
	public static Integer SIGN(BigDecimal a) {
		if (a == null) {
			return null;
		}
		return a.signum();
	}

	/**
	 * Date arguments are read in the project time zone, by %t conversions and as text alike, without
	 * touching the JVM-wide default time zone that other threads read.
	 */
	@ODPSFunction
	public String PRINTF(String s, Object... args) {
		if (s == null) return null;
    // Copying into a fresh Object[] leaves the caller's array untouched and lets a ZonedDate be
    // stored even if a Date[] was passed.
    Object[] zoned = args == null ? null : Arrays.copyOf(args, args.length, Object[].class);
    for (int i = 0; zoned != null && i < zoned.length; i++) {
      if (zoned[i] instanceof Date) {
        zoned[i] = new ZonedDate((Date) zoned[i], getProjectTimeZone());
      }
    }
    return String.format(s, zoned);
  }

  /**
   * A date in the given zone: %t conversions read it as a Calendar, and %s gets the text the date's
   * own toString gives when that zone is the default.
   */
  private static class ZonedDate extends GregorianCalendar {
    /**
     * Set at construction, so %s output ignores later changes to the calendar.
     */
    private final String text;

    ZonedDate(Date d, TimeZone tz) {
      super(tz);
      setTime(d);
      // The pattern depends on the subtype, and Locale.US keeps day and month names in English
      // under any default locale.
      SimpleDateFormat f = new SimpleDateFormat(d instanceof java.sql.Date ? "yyyy-MM-dd"
          : d instanceof Timestamp ? "yyyy-MM-dd HH:mm:ss" : "EEE MMM dd HH:mm:ss zzz y", Locale.US);
      f.setTimeZone(tz);
      // Nanos print as nine digits with trailing zeros dropped, but the lookbehind keeps one
      // digit: 500000000 gives .5 and 0 gives .0.
      String nanos = d instanceof Timestamp
          ? String.format(Locale.US, ".%09d", ((Timestamp) d).getNanos()) : "";
      text = f.format(d) + nanos.replaceAll("(?<=\\d)0+$", "");
    }

    @Override
    public String toString() {
      return text;
    }
  }

  @ODPSFunction
  public static Integer LOCATE(String subStr, String str) {
    return locate(subStr, str);
  }

  @ODPSFunction
  public static Integer LOCATE(String subStr, String str, Integer startPos) {
    return locate(subStr, str, startPos);
  }

  private static final String nulString = String.valueOf('\0');

  @ODPSFunction
  public static String CHR(Long c) {
    // Zero gives NUL and negatives give an empty string; larger values are cut to a short, and chr
    // then wraps 321 to 65, which is "A".
    if (c == null) return null;
    if (c == 0) return nulString;
    if (c <= 0) return "";
    return chr((short) (long) c);
  }

  @ODPSFunction
  public static String CHR(Double c) {
    if (c == null) return null;
    if (c == 0) return nulString;
    if (c <= 0) return "";
    // longValue truncates toward zero: 65.9 gives "A", and 0.5 becomes 0, which chr turns into
    // NUL.
    return chr((short) c.longValue());
  }

  protected static String chr(short n) {
    // Codes above 255 wrap modulo 256; zero gives NUL and negatives give an empty string.
    if (n > 255) {
      n %= 256;
    }
    if (n == 0) {
      return nulString;
    }
    if (n < 0) {
      return "";
    }
    return String.valueOf((char) n);
  }

  /**
   * Returns null for any null argument, an empty input, or a base outside 2..36 (toBase is checked
   * by magnitude). A negative toBase prints the value as signed, and a positive one prints it as
   * unsigned 64-bit.
   */
  @ODPSFunction
  public static String CONV(String input, Integer fromBase, Integer toBase) {
    if (input == null || fromBase == null || toBase == null) {
      return null;
    }
    if (fromBase < 2 || fromBase > 36 || Math.abs(toBase) < 2 || Math.abs(toBase) > 36) {
      return null;
    }
    if (input.isEmpty()) {
      return null;
    }
    byte[] s = input.getBytes(UTF8);
    // A leading minus is noted and skipped, and the rest is right-aligned into the zeroed 64-slot
    // buffer.
    boolean negative = s[0] == (byte) '-';
    byte[] arr = new byte[64];
    int startPos = 0;
    if (negative) {
      startPos = 1;
    }
    for (int i = 1; i <= (input.length() - startPos); i++) {
      arr[arr.length - i] = s[input.length() - i];
    }
    // Character.digit gives -1 for a non-digit and encode stops there, so "1z2" in base 10 reads
    // as 1.
    char2byte(fromBase, arr.length - input.length() + startPos, arr);
    long val = encode(fromBase, arr.length - input.length() + startPos, arr);
    // For unsigned output a minus input is negated in two's complement, so "-ff" from 16 to 10
    // prints 18446744073709551361; a value already past the signed range becomes -1, the unsigned
    // maximum.
    if (negative && toBase > 0) {
      if (val < 0) {
        val = -1;
      } else {
        val = -val;
      }
    }
    // For signed output a value past the signed range is shown negated with a minus sign, and
    // "-ff" from 16 to -10 gives -255.
    if (toBase < 0 && val < 0) {
      val = -val;
      negative = true;
    }
    decode(val, Math.abs(toBase), arr);
    startPos = 0;
    // The last slot is always kept, so zero prints as "0".
    while (startPos < arr.length - 1 && arr[startPos] == 0) {
      startPos++;
    }
    byte2char(Math.abs(toBase), startPos, arr);
    if (negative && toBase < 0) {
      startPos--;
      arr[startPos] = (byte) '-';
    }
    return new String(Arrays.copyOfRange(arr, startPos, arr.length), UTF8);
  }

  // 将x视为无符号长整数做除法
  private static long unsignedLongDiv(long x, int m) {
    if (x >= 0) {
      return x / m;
    }
    // For negative x the unsigned value is x + 2^64, split as 2*Long.MAX_VALUE + 2 so no term
    // overflows; x = -1 with m = 10 gives 1844674407370955161.
    return x / m + (2 * (Long.MAX_VALUE / m)) + (2 / m) +
        ((x % m) + (2 * (Long.MAX_VALUE % m)) + (2 % m)) / m;
  }

  /**
   * Writes digit values from right to left, treating val as unsigned; a zero val leaves every slot
   * zero.
   */
  private static void decode(long val, int radix, byte[] arr) {
    Arrays.fill(arr, (byte) 0);
    int p = arr.length - 1;
    while (val != 0) {
      long q =unsignedLongDiv(val, radix);
      arr[p] = (byte) (val - q * radix);
      val = q ;
      p--;
    }
  }

  private static long encode(int from, int startPos, byte[] arr) {
    long val = 0;
    // Once val reaches bound, a step that would pass 2^64-1 returns -1, the all-ones unsigned
    // maximum.
    long bound = unsignedLongDiv(-1 - from, from);
    for (int i = startPos; i < arr.length; i++) {
      if (arr[i] < 0) {
        break;
      }
      if (val >= bound && unsignedLongDiv(-1 - arr[i], from) < val) {
        return -1;
      }
      val = (val * from) + arr[i];
    }
    return val;
  }

  private static void byte2char(int to, int startPos, byte[] arr) {
    for (int i = startPos; i < arr.length; i++) {
      // Digit values become upper-case characters, so 255 in base 16 ends as "FF".
      arr[i] = (byte) Character.toUpperCase(Character.forDigit(arr[i], to));
    }
  }

  private static void char2byte(int from, int startPos, byte[] arr) {
    for (int i = startPos; i < arr.length; i++) {
      arr[i] = (byte) Character.digit(arr[i], from);
    }
  }

  @ODPSFunction
  public Double ROUND(Double n, Long decimalPlaces) {
    if (n == null || decimalPlaces == null) {
      return null;
    }
    // NaN and infinities pass through unchanged, since BigDecimal.valueOf rejects them.
    if (Double.isNaN(n) || Double.isInfinite(n)) {
      return n;
    }
    // valueOf works from the double's shortest decimal text, so 2.675 at 2 places gives 2.68, and
    // 1234.5 at -2 places gives 1200.0.
    return BigDecimal.valueOf(n)
        .setScale((int) (long) decimalPlaces, RoundingMode.HALF_UP).doubleValue();
  }

  @ODPSFunction
  public Double ROUND(Double n) {
    return ROUND(n, 0L);
  }
}
