/*
 * Converts values between the engine's scalar types (tinyint, smallint, int, bigint, float,
 * double, decimal, string, char, varchar, binary and boolean), with one overload per source type.
 * Behaviour depends on the hiveCompatible and isStrict flags inherited from
 * BuiltInFunctionProvider. Char and Varchar overloads unwrap their text with getValue and delegate
 * to the String overload for the same target, so each target parses strings in one place. Most
 * overloads return null for null input, but the String-to-integer overloads hand their input
 * straight to NumericUtils. Range handling differs by target: tinyint can yield null, bigint can
 * throw, and smallint and int narrow silently.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.IsNumber;
import com.aliyun.odps.compiler.function.IsPrimitive;
import com.aliyun.odps.compiler.function.RangeOfInputTraits;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.Varchar;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Built-in type conversion functions.
 * <p>
 * [From other types to BOOLEAN] BOOLEAN type conversion: BIGINT DOUBLE DECIMAL STRING TIMESTAMP <br/>
 * 1. transfer from BIGINT: All values except 0 and NULL are converted to true, 0 is converted to false, and NULL is still NULL.
 * 2. transfer from DOUBLE: Except 0.0 and NULL, all values are converted to true, 0.0 is converted to false, and NULL is still NULL.
 * 3. transfer from DECIMAL: All values except 0 and NULL are converted to true, 0 is converted to false, and NULL is still NULL.
 * 4. transfer from STRING: NULL is still NULL, the empty string is converted to false and all other strings are converted to true.
 * 5. transfer from TIMESTAMP: All values except 0 are converted to true, 0 is converted to false, and NULL is still NULL.
 * <p>
 * [From other types to DECIMAL] <br/>
 * From BOOLEAN: NULL is still NULL, TRUE returns 1, and FALSE returns 0.
 */
@SuppressWarnings("squid:S1192")
public class BuiltInConverters extends BuiltInFunctionProvider {

  //to Tinyint
  public <T extends Number> Byte TO_TINYINT(T src) {
    if (src == null) {
      return null;
    }
    // When hiveCompatible is false, a value outside -128..127 gives null instead of wrapping.
    // longValue truncates first, so 127.9 passes and gives 127, while 128 gives null. With
    // hiveCompatible set, byteValue wraps, so 200 becomes -56.
    if (!hiveCompatible &&
        (src.longValue() > Byte.MAX_VALUE || src.longValue() < Byte.MIN_VALUE)) {
      return null;
    }

    return src.byteValue();
  }

  public Byte TO_TINYINT(String src) {
    // Both flags passed to NumericUtils are false in hive-compatible mode. The last one is true
    // only when neither hiveCompatible nor isStrict is set. Null input and parse errors are left
    // to NumericUtils.
    return NumericUtils
        .parseTinyInt(src, !hiveCompatible, !hiveCompatible && !isStrict);
  }

  public Byte TO_TINYINT(Char src) {
    if (src == null) {
      return null;
    }
    // Delegating to the String overload makes Char follow the same parsing and mode flags as plain
    // strings.
    return TO_TINYINT(src.getValue());
  }

  public Byte TO_TINYINT(Varchar src) {
    if (src == null) {
      return null;
    }
    return TO_TINYINT(src.getValue());
  }

  public static
  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_NUMBERRangeOfInput_Boolean.class)
  Byte TO_TINYINT(Boolean b) {
    if (b == null) {
      return null;
    }
    return (byte) (b ? 1 : 0);
  }

  //to Smallint
  public static Short TO_SMALLINT(Byte src) {
    if (src == null) {
      return null;
    }
    // Every byte fits in a short, so this widening needs no range check.
    return (short) src.byteValue();
  }

  public static <@IsNumber T extends Number> Short TO_SMALLINT(T src) {
    if (src == null) {
      return null;
    }
    // shortValue narrows like a Java cast, with no null-on-overflow check as there is for tinyint.
    // An int 70000 becomes 4464 and a double 3.9 becomes 3.
    return src.shortValue();
  }

  public Short TO_SMALLINT(String src) {
    return NumericUtils
        .parseSmallInt(src, !hiveCompatible, !hiveCompatible && !isStrict);
  }

  public Short TO_SMALLINT(Char src) {
    if (src == null) {
      return null;
    }
    return TO_SMALLINT(src.getValue());
  }

  public Short TO_SMALLINT(Varchar src) {
    if (src == null) {
      return null;
    }
    return TO_SMALLINT(src.getValue());
  }

  public static
  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_NUMBERRangeOfInput_Boolean.class)
  Short TO_SMALLINT(Boolean b) {
    if (b == null) {
      return null;
    }
    return (short) (b ? 1 : 0);
  }

  //to Int
  public static <@IsNumber T extends Number> Integer TO_INT(T src) {
    if (src == null) {
      return null;
    }
    // intValue narrows the same way, so a long 2147483648 becomes -2147483648 and fractions are
    // truncated toward zero.
    return src.intValue();
  }

  public Integer TO_INT(String src) {
    return NumericUtils.parseInt(src, !hiveCompatible, !hiveCompatible && !isStrict);
  }

  public Integer TO_INT(Char src) {
    if (src == null) {
      return null;
    }
    return TO_INT(src.getValue());
  }

  public Integer TO_INT(Varchar src) {
    if (src == null) {
      return null;
    }
    return TO_INT(src.getValue());
  }

  public static
  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_NUMBERRangeOfInput_Boolean.class)
  Integer TO_INT(Boolean b) {
    if (b == null) {
      return null;
    }
    return b ? 1 : 0;
  }

  //to BigInt
  private boolean isBigintOverflow(BigDecimal value) {
    // Both bounds are wrapped in BigDecimal, so the comparison is exact and the input is never
    // rounded before it is checked.
    return value.compareTo(new BigDecimal(minBigint())) < 0 || value.compareTo(new BigDecimal(maxBigint())) > 0;
  }

  public final Long TO_BIGINT(Double src) {
    if (src == null) {
      return null;
    }
    if (!hiveCompatible) {
      // new BigDecimal(double) takes the exact binary value of the double, not its printed form,
      // so the check sees what longValue would convert. NaN or an infinite value makes this
      // constructor throw NumberFormatException.
      BigDecimal bigDecimal = new BigDecimal(src);
      if (isBigintOverflow(bigDecimal)) {
        throw new NumberFormatException(String.format("Data overflow - ToBigint func param convert to Long result overflow, value is %s", bigDecimal));
      }
    }
    // In hive-compatible mode no check runs and longValue saturates, so 1e30 becomes
    // Long.MAX_VALUE and NaN becomes 0.
    return src.longValue();
  }

  public final <@IsNumber T extends Number> Long TO_BIGINT(T src) {
    if (src == null) {
      return null;
    }
    // This generic overload narrows without a check. When the static type is Double or BigDecimal,
    // their own overloads are chosen instead.
    return src.longValue();
  }

  public final Long TO_BIGINT(BigDecimal src) {
    if (src == null) {
      return null;
    }
    // Unlike the Double overload, this check runs in both modes.
    if (isBigintOverflow(src)) {
      throw new NumberFormatException(String.format("Data overflow - ToBigint func param convert to Long result overflow, value is %s", src));
    }
    // After the range check, longValue only drops the fraction, so 12.9 gives 12.
    return src.longValue();
  }

  public Long TO_BIGINT(String src) {
    try {
      return NumericUtils.parseLong(src, !hiveCompatible, !hiveCompatible && !isStrict);
    } catch (NumberFormatException nfe) {
      throw new NumberFormatException(
          "ODPS-0123091:Illegal type cast - " + "In function cast, value '" + src
              + "' cannot be casted from String to Bigint.");
    }
  }

  public Long TO_BIGINT(Char src) {
    if (src == null) {
      return null;
    }
    return TO_BIGINT(src.getValue());
  }

  public Long TO_BIGINT(Varchar src) {
    if (src == null) {
      return null;
    }
    return TO_BIGINT(src.getValue());
  }

  public static
  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_NUMBERRangeOfInput_Boolean.class)
  Long TO_BIGINT(Boolean b) {
    if (b == null) {
      return null;
    }
    return b ? 1L : 0L;
  }

  //to Float
  public static
  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_FLOATRangeOfInput_Number.class)
  <@IsNumber T extends Number> Float TO_FLOAT(T src) {
    if (src == null) {
      return null;
    }
    // floatValue may round or overflow without an error, so a double 1e40 becomes Infinity.
    return src.floatValue();
  }

  public static Float TO_FLOAT(String src) {
    if (src == null) {
      return null;
    }
    // Float.parseFloat ignores surrounding whitespace and accepts forms such as "1e3", "NaN" and
    // "Infinity". It throws NumberFormatException on anything else, and neither mode flag is
    // consulted here, unlike in TO_DOUBLE.
    return Float.parseFloat(src);
  }


  public static Float TO_FLOAT(Char src) {
    if (src == null) {
      return null;
    }
    return TO_FLOAT(src.getValue());
  }

  public static Float TO_FLOAT(Varchar src) {
    if (src == null) {
      return null;
    }
    return TO_FLOAT(src.getValue());
  }

  public static Float TO_FLOAT(Boolean b) {
    if (b == null) {
      return null;
    }
    return b ? 1.0f : 0.0f;
  }


  //to Double
  @RangeOfInputTraits(value = BuiltInConvertersRangeOfInput.TO_DOUBLERangeOfInput_Number.class, available = true)
  public final <@IsNumber T extends Number> Double TO_DOUBLE(T src) {
    if (src == null) {
      return null;
    }
    // For a BigDecimal, doubleValue may lose digits, and a magnitude beyond the double range
    // becomes infinite.
    return src.doubleValue();
  }

  public final Double TO_DOUBLE(String src) {
    if (src == null) {
      return null;
    }

    // NaN spellings are matched ignoring case before parsing. Outside hive-compatible mode they
    // are rejected with ArithmeticException rather than producing NaN.
    if (src.equalsIgnoreCase("nan") || src.equalsIgnoreCase("-nan")) {
      if (!hiveCompatible) {
        throw new ArithmeticException(String
            .format("Data overflow - param convert to Double result overflow, params is %s", src));
      }

      return Double.NaN;
    }

    if (src.equalsIgnoreCase("inf") || src.equalsIgnoreCase("-inf") || src
        .equalsIgnoreCase("infinity") || src.equalsIgnoreCase("-infinity")) {
      if (!hiveCompatible) {
        throw new ArithmeticException(String
            .format("Data overflow - param convert to Double result overflow, params is %s", src));
      }

      // The sign comes only from a leading minus, so in hive-compatible mode "-INF" gives negative
      // infinity and "Infinity" gives positive infinity.
      return src.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
    }

    try {
      // The exact Java spellings "NaN" and "Infinity" never reach here, because the
      // case-insensitive checks above intercept them.
      return Double.parseDouble(src);
    } catch (NumberFormatException e) {
      // In hive-compatible mode every unparseable string becomes null, and no hexadecimal parse is
      // tried.
      if (hiveCompatible) {
        return null;
      }

      // fall back to a hexadecimal literal such as 0x1F
      if (src.startsWith("0x") || src.startsWith("0X")) {
        try {
          // Only the digits after the prefix are parsed, as a base-16 long, so "0x1F" gives 31.0.
          // Digits beyond the long range, or a sign before the prefix as in "-0x1F", fail here and
          // fall through.
          return (double) Long.valueOf(src.substring(2), 16);
        } catch (NumberFormatException ignored) {
        }
      }

      // Strings that are neither decimal nor hexadecimal throw in strict mode and become null
      // otherwise.
      if (isStrict) {
        throw new NumberFormatException(
            "ODPS-0123091:Illegal type cast - " + "In function cast, value '" + src
                + "' cannot be casted from String to Double.");
      }

      return null;
    }
  }

  public final Double TO_DOUBLE(Char src) {
    if (src == null) {
      return null;
    }
    return TO_DOUBLE(src.getValue());
  }

  public final Double TO_DOUBLE(Varchar src) {
    if (src == null) {
      return null;
    }
    return TO_DOUBLE(src.getValue());
  }

  public static Double TO_DOUBLE(Boolean b) {
    if (b == null) {
      return null;
    }
    return b ? 1.0d : 0.0d;
  }


  //to Decimal
  public BigDecimal TO_DECIMAL(DecimalType returnType, Byte src) {
    if (src == null) {
      return null;
    }
    // Integral sources convert exactly through BigDecimal's int or long constructor. Fitting the
    // value to the target precision and scale is left to createDecimal.
    return createDecimal(new BigDecimal(src), returnType.getPrecision(), returnType.getScale());
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, Short src) {
    if (src == null) {
      return null;
    }
    return createDecimal(new BigDecimal(src), returnType.getPrecision(), returnType.getScale());
  }

  public final BigDecimal TO_DECIMAL(DecimalType returnType, Integer src) {
    if (src == null) {
      return null;
    }
    return createDecimal(new BigDecimal(src), returnType.getPrecision(), returnType.getScale());
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, Long src) {
    if (src == null) {
      return null;
    }
    return createDecimal(new BigDecimal(src), returnType.getPrecision(), returnType.getScale());
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, Float src) {
    if (src == null) {
      return null;
    }
    // Going through String.valueOf keeps the short decimal form, so 0.1f becomes 0.1 rather than
    // its exact binary value 0.100000001490116119384765625. NaN or an infinite value makes the
    // BigDecimal constructor throw NumberFormatException.
    return createDecimal(new BigDecimal(String.valueOf(src)), returnType.getPrecision(), returnType.getScale());
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, Double src) {
    if (src == null) {
      return null;
    }
    // Likewise for double: 0.1 stays 0.1 instead of 0.1000000000000000055511151231257827...
    return createDecimal(new BigDecimal(String.valueOf(src)), returnType.getPrecision(), returnType.getScale());
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, BigDecimal src) {
    if (src == null) {
      return null;
    }
    return createDecimal(src, returnType.getPrecision(), returnType.getScale());
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, Boolean b) {
    if (b == null) {
      return null;
    }
    return createDecimal(new BigDecimal(b ? 1 : 0), returnType.getPrecision(), returnType.getScale());
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, String src) {
    if (src == null) {
      return null;
    }
    try {
      // A NumberFormatException from either the BigDecimal constructor or createDecimal is
      // rewritten to carry the input text. BigDecimal(String) accepts "1.5e3" but rejects
      // surrounding spaces and "0x1F".
      return createDecimal(new BigDecimal(src), returnType.getPrecision(), returnType.getScale());
    } catch (NumberFormatException e) {
      throw new NumberFormatException(
          String.format("Bad string for decimal, value '%s' cannot be casted from String to Decimal.", src));
    }
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, Char src) {
    if (src == null) {
      return null;
    }
    return TO_DECIMAL(returnType, src.getValue());
  }

  public BigDecimal TO_DECIMAL(DecimalType returnType, Varchar src) {
    if (src == null) {
      return null;
    }
    return TO_DECIMAL(returnType, src.getValue());
  }

  /**
   * These shared formatters are static, and DecimalFormat is not thread-safe, so each use
   * synchronizes on the formatter.
   */
  private static final DecimalFormatSymbols SYMBOLS =
      DecimalFormatSymbols.getInstance(Locale.US);

  static {
    // A lower-case "e" as exponent separator makes scientific output read "1.5e25" instead of the
    // default "1.5E25".
    SYMBOLS.setExponentSeparator("e");
  }

  /**
   * The mantissa has one integer digit and up to 16 fraction digits, so 1e-7 prints as "1e-7".
   */
  private static final DecimalFormat SCIENTIFIC_NOTATION_FMT =
      new DecimalFormat("0.################E0", SYMBOLS);
  /**
   * The output has at least one and at most 16 fraction digits, so 3.0 prints as "3.0" and 1/3 as
   * "0.3333333333333333". Digits beyond that are rounded by DecimalFormat's default HALF_EVEN
   * mode.
   */
  private static final DecimalFormat SHORTEST_FMT =
      new DecimalFormat("0.0###############", SYMBOLS);

  // to tostring
  public static String TO_STRING(Double src) {
    if (src == null) {
      return null;
    }

    // Zero and doubles with an absolute value in [1e-6, 1e20) use decimal notation
    if ((Math.abs(src) >= 1e-6 && Math.abs(src) < 1e20) || src == 0.0) {
      synchronized (SHORTEST_FMT) {
        return SHORTEST_FMT.format(src);
      }
    } else { // scientific notation is used
      synchronized (SCIENTIFIC_NOTATION_FMT) {
        return SCIENTIFIC_NOTATION_FMT.format(src);
      }
    }
  }

  public static
  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_STRINGRangeOfInput_Number.class)
  String TO_STRING(BigDecimal src) {
    if (src == null) {
      return null;
    }

    // Trailing zeros are stripped, so 1.500 gives "1.5". Because toPlainString is used, 100
    // prints as "100" rather than in exponent form.
    return src.stripTrailingZeros().toPlainString();
  }

  public static <@IsPrimitive T> String TO_STRING(T src) {
    if (src == null) {
      return null;
    }
    // Any type accepted as @IsPrimitive is printed by its own toString, so the Long 42 gives "42".
    // Double, BigDecimal and Boolean have their own overloads with different formats.
    return src.toString();
  }

  public static
  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_STRINGRangeOfInput_Boolean.class)
  String TO_STRING(Boolean b) {
    if (b == null) {
      return null;
    }
    // The words are upper case, unlike Boolean.toString, which gives "true" or "false".
    return b ? "TRUE" : "FALSE";
  }

  public static Char TO_CHAR(CharType returnType, Object src) {
    // The length is read and asserted before the null check, so the assertion also runs for null
    // input. It only has an effect when assertions are enabled.
    long length = returnType.getLength();
    assert (length > 0);

    if (src == null) {
      return null;
    }

    if (src instanceof String || src instanceof Varchar) {
      // Trailing spaces are stripped only from the toString text of String and Varchar sources, so
      // "ab  " becomes "ab" before the Char is built. Other sources, including Char, pass their
      // toString text unchanged.
      return new Char(StringUtils.stripEnd(src.toString(), " "), (int) length);
    }

    return new Char(src.toString(), (int) returnType.getLength());
  }

  public static Varchar TO_VARCHAR(VarCharType returnType, Object src) {
    long length = returnType.getLength();
    assert (length > 0);

    if (src == null) {
      return null;
    }
    // The source's toString text and the target length are both handed to the Varchar constructor.
    return new Varchar(src.toString(), (int) length);
  }

  public static Binary TO_BINARY(String src) {
    if (src == null) {
      return null;
    }
    try {
      // Every Java platform must support UTF-8, and "UTF8" is an accepted name for it, so the
      // catch exists to convert the checked exception. In UTF-8, "é" becomes two bytes.
      return new Binary(src.getBytes("UTF8"));
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static Binary TO_BINARY(Char src) {
    if (src == null) {
      return null;
    }
    return TO_BINARY(src.getValue());
  }

  public static Binary TO_BINARY(Varchar src) {
    if (src == null) {
      return null;
    }
    return TO_BINARY(src.getValue());
  }

  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_BOOLEANRangeOfInput_Number.class)
  public static <@IsNumber T extends Number> Boolean TO_BOOLEAN(T n) {
    if (n == null) {
      return null;
    }

    // The value is compared as a double, so 0.5 as a Float gives true. Double
    // and BigDecimal have their own overloads.
    return n.doubleValue() != 0;
  }


  public static Boolean TO_BOOLEAN(Double d) {
    if (d == null) {
      return null;
    }

    // -0.0 != 0.0 is false, so negative zero gives false. NaN != 0.0 is true, so NaN gives true.
    return d != 0.0;
  }

  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_BOOLEANRangeOfInput_BegDecimal.class)
  public static Boolean TO_BOOLEAN(BigDecimal d) {
    if (d == null) {
      return null;
    }

    // compareTo ignores scale, so 0.00 gives false. equals would treat 0.00 as different from
    // ZERO.
    return d.compareTo(BigDecimal.ZERO) != 0;
  }

  @RangeOfInputTraits(BuiltInConvertersRangeOfInput.TO_BOOLEANRangeOfInput_String.class)
  public static Boolean TO_BOOLEAN(String s) {
    if (s == null) {
      return null;
    }
    // Only the empty string is false, so " " and "false" both give true.
    return !s.isEmpty();
  }

  public static Boolean TO_BOOLEAN(Varchar s) {
    if (s == null) {
      return null;
    }
    return TO_BOOLEAN(s.getValue());
  }

  public static Boolean TO_BOOLEAN(Char s) {
    if (s == null) {
      return null;
    }
    return TO_BOOLEAN(s.getValue());
  }

  public static Boolean TO_BOOLEAN(Timestamp s) {
    if (s == null) {
      return null;
    }
    // getTime carries the milliseconds and getNanos the sub-second part, so only the epoch instant
    // itself gives false. A timestamp one nanosecond after the epoch has getTime 0 but gives true.
    return s.getTime() != 0 || s.getNanos() != 0;
  }

}
