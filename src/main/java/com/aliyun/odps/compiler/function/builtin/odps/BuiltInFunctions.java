/*
 * Supplies scalar SQL functions in two styles. Annotated methods do the work directly on boxed
 * Java values, while inner classes extending AbstractScalarFunction check argument types in
 * resolve() and compute the value in invoke(). The protected helpers turn input outside their
 * domain into null, and verify() and instr() report bad data through handleBadData. The inner
 * classes work out argument and result types through context.getTypeConversion(). CASE, WHEN and
 * IN share commonType() to pick one type for a group of arguments, and CASE, DECODE and IN share
 * sqlEquals() to match values. CASE and DECODE differ only in nullMatchesNull(), and GROUPING_ID
 * inherits everything from GROUPING.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.AbstractScalarFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentCountException;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentTypeException;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NullPropagation;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VoidType;
import com.aliyun.odps.data.Binary;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The scalar built-in functions shared by the ODPS and the Hive sets, and the helpers the two
 * subclasses build their own versions on. Methods marked ODPSFunction become functions of the
 * same name (loaded from the subclasses, which inherit them); public non-abstract inner classes
 * implementing Function are registered as functions too.
 *
 * String positions are 1-based, as in SQL.
 */
public class BuiltInFunctions extends BuiltInFunctionProvider {

  // ==================== helpers for the subclasses ====================

  protected static Double acos(Double a) {
    // Outside [-1, 1] Math.acos returns NaN, which is returned unchanged, unlike ln and sqrt,
    // which return null for bad input.
    return Math.acos(a);
  }

  protected static Double acos(BigDecimal a) {
    return Math.acos(a.doubleValue());
  }

  protected static Double asin(Double a) {
    return Math.asin(a);
  }

  protected static Double asin(BigDecimal a) {
    return Math.asin(a.doubleValue());
  }

  protected static Double ln(Double a) {
    // Zero and negative input give null, so the log of 0 is NULL rather than negative infinity.
    return a <= 0 ? null : Math.log(a);
  }

  protected static Double ln(BigDecimal a) {
    return ln(a.doubleValue());
  }

  protected static Double log(Double base, Double x) {
    // A base of 1 would divide by log(1) = 0, so it is excluded along with non-positive values.
    // Example: log(2, 8) is ln 8 / ln 2, which is about 3.
    if (base <= 0 || base == 1 || x <= 0) {
      return null;
    }
    return Math.log(x) / Math.log(base);
  }

  protected static Double log(BigDecimal base, BigDecimal x) {
    return log(base.doubleValue(), x.doubleValue());
  }

  /**
   * Logarithm to base 10.
   */
  protected static Double log(BigDecimal x) {
    // The signum test keeps 0 and negative values out before the conversion to double.
    return x.signum() <= 0 ? null : Math.log10(x.doubleValue());
  }

  protected static Double sqrt(Double a) {
    return a < 0 ? null : Math.sqrt(a);
  }

  protected static Double sqrt(BigDecimal a) {
    return sqrt(a.doubleValue());
  }

  protected static BigDecimal ceil(BigDecimal a) {
    // CEILING and FLOOR round toward plus and minus infinity, so -1.5 gives -1 and -2; scale 0
    // leaves an integral BigDecimal.
    return a.setScale(0, RoundingMode.CEILING);
  }

  protected static BigDecimal floor(BigDecimal a) {
    return a.setScale(0, RoundingMode.FLOOR);
  }

  /**
   * Code of the first character, 0 for an empty string.
   */
  protected static Integer ascii(String s) {
    if (s == null) {
      return null;
    }
    // charAt reads one UTF-16 unit, so for a character outside the BMP the code returned is that
    // of its high surrogate.
    return s.isEmpty() ? 0 : (int) s.charAt(0);
  }

  /**
   * Number of characters (code points).
   */
  protected static Integer length(String s) {
    if (s == null) {
      return null;
    }
    // Counts code points, so a surrogate pair counts as 1 where String.length() would give 2.
    return s.codePointCount(0, s.length());
  }

  protected static Integer length(Binary b) {
    if (b == null) {
      return null;
    }
    return b.data().length;
  }

  /**
   * Number of UTF-8 bytes.
   */
  protected static Integer lengthhb(String s) {
    if (s == null) {
      return null;
    }
    // Characters beyond ASCII count more than 1: an accented Latin letter counts 2 and a common
    // CJK character 3.
    return s.getBytes(StandardCharsets.UTF_8).length;
  }

  /**
   * 1-based position of s1 in the comma-separated list s2, 0 when absent or when s1 holds a comma.
   */
  protected static Integer findInSet(String s1, String s2) {
    if (s1 == null || s2 == null) {
      return null;
    }
    // A search value containing a comma can never equal a single list item, so 0 is returned at
    // once.
    if (s1.indexOf(',') >= 0) {
      return 0;
    }
    // Limit -1 keeps trailing empty items, so '' is found at position 3 in 'a,b,'.
    String[] items = s2.split(",", -1);
    for (int i = 0; i < items.length; ++i) {
      if (items[i].equals(s1)) {
        return i + 1;
      }
    }
    return 0;
  }

  protected static Integer locate(String subStr, String str) {
    return locate(subStr, str, 1);
  }

  /**
   * 1-based position of subStr in str searching from startPos, 0 when not found.
   */
  protected static Integer locate(String subStr, String str, Integer startPos) {
    if (subStr == null || str == null || startPos == null) {
      return null;
    }
    // Positions below 1 never find anything.
    if (startPos < 1) {
      return 0;
    }
    int from = startPos - 1;
    // from may equal str.length(); at that point only an empty subStr matches, giving length + 1.
    if (from > str.length()) {
      return 0;
    }
    // indexOf gives -1 when the text is absent, which the +1 turns into 0. Example: locate('b',
    // 'abcb', 3) searches from index 2, finds index 3 and returns 4.
    return str.indexOf(subStr, from) + 1;
  }

  protected static <T> Integer size(List<T> a) {
    return a == null ? null : a.size();
  }

  protected static <K, V> Integer size(Map<K, V> a) {
    return a == null ? null : a.size();
  }

  protected Integer instr(String str1, String str2) {
    return instr(str1, str2, 1L, 1L);
  }

  protected Integer instr(String str1, String str2, Long startPosition) {
    return instr(str1, str2, startPosition, 1L);
  }

  /**
   * 1-based position of the nth appearance of str2 in str1, searching from startPosition; a
   * negative start searches backwards from that many characters before the end. 0 when absent.
   */
  protected Integer instr(String str1, String str2, Long startPosition, Long nthAppearance) {
    if (str1 == null || str2 == null || startPosition == null || nthAppearance == null) {
      return null;
    }
    // An nth appearance below 1 is reported as bad data and gives NULL.
    if (nthAppearance < 1) {
      handleBadData("Invalid arguments - instr nth_appearance must be positive, now it is " + nthAppearance);
      return null;
    }
    // A start position of 0 matches nothing and gives 0.
    if (startPosition == 0) {
      return 0;
    }
    long found = 0;
    if (startPosition > 0) {
      // Converts to a 0-based index capped at length + 1, so the int cast cannot overflow; a start
      // past the end skips the loop and gives 0.
      int pos = (int) Math.min(startPosition - 1, (long) str1.length() + 1);
      while (pos <= str1.length()) {
        int idx = str1.indexOf(str2, pos);
        if (idx < 0) {
          return 0;
        }
        if (++found == nthAppearance) {
          return idx + 1;
        }
        // The next search starts one past the last hit, so overlapping matches count: 'aa' occurs
        // in 'aaa' at 1 and at 2.
        pos = idx + 1;
      }
      return 0;
    }
    // For a negative start, -1 gives pos = length - 1, the last character, and lastIndexOf
    // searches backwards from there. Example: instr('abcabc', 'bc', -1, 2) finds index 4, then
    // index 1, and returns 2.
    int pos = (int) (str1.length() + startPosition);
    while (pos >= 0) {
      int idx = str1.lastIndexOf(str2, pos);
      if (idx < 0) {
        return 0;
      }
      if (++found == nthAppearance) {
        return idx + 1;
      }
      pos = idx - 1;
    }
    return 0;
  }

  /**
   * A NaN or infinite result is bad data: reported (in strict mode thrown) with the message, and
   * returned as null.
   */
  protected Double verify(Double value, String message) {
    if (value != null && (value.isNaN() || value.isInfinite())) {
      handleBadData(message);
      return null;
    }
    return value;
  }

  protected static boolean isValidBase(Long base) {
    // Only the bases 2, 8, 10 and 16 are accepted; null is not a valid base.
    return base != null && (base == 2 || base == 8 || base == 10 || base == 16);
  }

  protected TimeZone getProjectTimeZone() {
    // Falls back to the JVM default zone when there is no context or the context has no zone.
    TimeZone tz = context == null ? null : context.getProjectTimeZone();
    return tz == null ? TimeZone.getDefault() : tz;
  }

  /**
   * CEIL/FLOOR of DECIMAL(p, s) give DECIMAL(p - s + 1, 0).
   */
  public class CeilFloorDecimalTypeResolver implements java.util.function.Function<FunctionArgumentsInfo, Type> {
    @Override
    public Type apply(FunctionArgumentsInfo argsInfo) {
      // Only the first argument is read; the type conversion turns its type into a DecimalType.
      Type argType = argsInfo.getArguments().get(0).getType();
      DecimalType dec = context.getTypeConversion().getDecimalType(argType);
      // Example: DECIMAL(10, 3) has 7 integer digits, and rounding can carry into one more, as
      // 9999999.5 rounds up to 10000000, so the result is DECIMAL(8, 0). The precision is kept
      // between 1 and the maximum the type conversion allows.
      int precision = Math.min(Math.max(dec.getPrecision() - dec.getScale() + 1, 1),
          context.getTypeConversion().getMaxDecimalPrecision());
      return DecimalType.create(precision, 0);
    }
  }

  // ==================== math ====================

  @ODPSFunction
  public static Long ABS(@NullPropagation Long a) {
    // Math.abs(Long.MIN_VALUE) is still Long.MIN_VALUE, because its positive value does not fit in
    // a long.
    return a == null ? null : Math.abs(a);
  }

  @ODPSFunction
  public static Double ABS(@NullPropagation Double a) {
    return a == null ? null : Math.abs(a);
  }

  @ODPSFunction
  public static BigDecimal ABS(@NullPropagation BigDecimal a) {
    return a == null ? null : a.abs();
  }

  @ODPSFunction
  public static Double COS(@NullPropagation Double a) {
    return a == null ? null : Math.cos(a);
  }

  @ODPSFunction
  public static Double SIN(@NullPropagation Double a) {
    return a == null ? null : Math.sin(a);
  }

  @ODPSFunction
  public static Double TAN(@NullPropagation Double a) {
    return a == null ? null : Math.tan(a);
  }

  @ODPSFunction
  public static Double ATAN(@NullPropagation Double a) {
    return a == null ? null : Math.atan(a);
  }

  @ODPSFunction
  public static Double EXP(@NullPropagation Double a) {
    return a == null ? null : Math.exp(a);
  }

  @ODPSFunction
  public static Double POW(@NullPropagation Double a, @NullPropagation Double b) {
    return a == null || b == null ? null : Math.pow(a, b);
  }

  @ODPSFunction
  public static Double POWER(@NullPropagation Double a, @NullPropagation Double b) {
    return POW(a, b);
  }

  @ODPSFunction(isDeterministic = false)
  public static Double RAND() {
    // Gives a value in [0, 1); the isDeterministic flag marks that two calls can give different
    // values.
    return Math.random();
  }

  // ==================== strings ====================

  @ODPSFunction
  public static String CONCAT(String... args) {
    StringBuilder sb = new StringBuilder();
    // Any NULL argument makes the whole result NULL; with no arguments at all, the result is the
    // empty string.
    for (String s : args) {
      if (s == null) {
        return null;
      }
      sb.append(s);
    }
    return sb.toString();
  }

  @ODPSFunction
  public static String CONCAT_WS(@NullPropagation @NoConversion String separator, String... args) {
    if (separator == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    // NULL arguments are skipped along with their separator, so CONCAT_WS('-', 'a', NULL, 'b')
    // gives 'a-b'; only a NULL separator gives NULL.
    for (String s : args) {
      if (s == null) {
        continue;
      }
      if (!first) {
        sb.append(separator);
      }
      first = false;
      sb.append(s);
    }
    return sb.toString();
  }

  /**
   * Characters from the 1-based start to the end; a negative start counts from the end.
   */
  @ODPSFunction
  public static String SUBSTR(@NullPropagation String s, @NullPropagation Long start) {
    if (s == null || start == null) {
      return null;
    }
    // Passing the full length as the count reads to the end, whatever the start is.
    return SUBSTR(s, start, (long) s.length());
  }

  @ODPSFunction
  public static String SUBSTR(@NullPropagation String s, @NullPropagation Long start, @NullPropagation Long length) {
    if (s == null || start == null || length == null) {
      return null;
    }
    int n = s.length();
    // Maps a 1-based or negative start to a 0-based index, with start 0 treated as 1. Example: for
    // 'hello', start -3 gives begin 2, so SUBSTR('hello', -3, 2) is 'll'.
    long begin = start > 0 ? start - 1 : (start < 0 ? n + start : 0);
    // A start before the first or past the last character, or a length that is not positive, gives
    // the empty string rather than NULL.
    if (begin < 0 || begin >= n || length <= 0) {
      return "";
    }
    // Computed in long so a huge length cannot overflow before it is capped at the end of the
    // string.
    long end = Math.min((long) n, begin + length);
    return s.substring((int) begin, (int) end);
  }

  @ODPSFunction
  public static String SUBSTRING(@NullPropagation String s, @NullPropagation Long start) {
    return SUBSTR(s, start);
  }

  @ODPSFunction
  public static String SUBSTRING(@NullPropagation String s, @NullPropagation Long start, @NullPropagation Long length) {
    return SUBSTR(s, start, length);
  }

  @ODPSFunction
  public static String UPPER(@NullPropagation String s) {
    // toUpperCase without a Locale uses the JVM default locale, as does LOWER.
    return s == null ? null : s.toUpperCase();
  }

  @ODPSFunction
  public static String TOUPPER(@NullPropagation String s) {
    return UPPER(s);
  }

  @ODPSFunction
  public static String LOWER(@NullPropagation String s) {
    return s == null ? null : s.toLowerCase();
  }

  @ODPSFunction
  public static String TOLOWER(@NullPropagation String s) {
    return LOWER(s);
  }

  /**
   * Only the ASCII space counts, so the trims keep tabs and newlines.
   */
  private static boolean isSpace(char c) {
    return c == ' ';
  }

  @ODPSFunction
  public static String TRIM(@NullPropagation String s) {
    return s == null ? null : RTRIM(LTRIM(s));
  }

  @ODPSFunction
  public static String LTRIM(@NullPropagation String s) {
    if (s == null) {
      return null;
    }
    int i = 0;
    while (i < s.length() && isSpace(s.charAt(i))) {
      ++i;
    }
    return s.substring(i);
  }

  @ODPSFunction
  public static String RTRIM(@NullPropagation String s) {
    if (s == null) {
      return null;
    }
    int i = s.length();
    while (i > 0 && isSpace(s.charAt(i - 1))) {
      --i;
    }
    return s.substring(0, i);
  }

  @ODPSFunction
  public static String REVERSE(@NullPropagation String s) {
    // StringBuilder.reverse keeps each surrogate pair in order, so characters outside the BMP
    // survive the reversal.
    return s == null ? null : new StringBuilder(s).reverse().toString();
  }

  @ODPSFunction
  public static String REPEAT(@NullPropagation String s, @NullPropagation Long n) {
    if (s == null || n == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    // A zero or negative count gives the empty string.
    for (long i = 0; i < n; ++i) {
      sb.append(s);
    }
    return sb.toString();
  }

  @ODPSFunction
  public static String REPLACE(@NullPropagation String s, @NullPropagation String search, @NullPropagation String replacement) {
    if (s == null || search == null || replacement == null) {
      return null;
    }
    // An empty search string leaves s unchanged; String.replace would otherwise insert the
    // replacement between every pair of characters.
    return search.isEmpty() ? s : s.replace(search, replacement);
  }

  @ODPSFunction
  public static String LPAD(@NullPropagation String s, @NullPropagation Long len, @NullPropagation String pad) {
    return pad(s, len, pad, true);
  }

  @ODPSFunction
  public static String RPAD(@NullPropagation String s, @NullPropagation Long len, @NullPropagation String pad) {
    return pad(s, len, pad, false);
  }

  private static String pad(String s, Long len, String pad, boolean left) {
    if (s == null || len == null || pad == null) {
      return null;
    }
    // When len does not exceed the length of s, s is cut to its first len characters, and a
    // negative len gives the empty string; LPAD and RPAD both cut on the right.
    if (len <= s.length()) {
      return s.substring(0, (int) Math.max(0, len));
    }
    // An empty pad cannot fill the gap, so s is returned unpadded.
    if (pad.isEmpty()) {
      return s;
    }
    StringBuilder fill = new StringBuilder();
    // The pad is repeated until it covers the gap, then cut to the exact gap: LPAD('7', 4, 'ab')
    // builds 'abab', cuts it to 'aba' and returns 'aba7'.
    while (fill.length() < len - s.length()) {
      fill.append(pad);
    }
    fill.setLength((int) (len - s.length()));
    return left ? fill + s : s + fill;
  }

  /**
   * The part-th field of s split by separator (1-based); "" when there is no such field.
   */
  @ODPSFunction
  public static String SPLIT_PART(@NullPropagation String s, @NullPropagation @NoConversion String separator,
                                  @NullPropagation Long part) {
    if (s == null || separator == null || part == null) {
      return null;
    }
    // With an empty separator or a part below 1, part 1 gives the whole string and any other part
    // gives the empty string.
    if (separator.isEmpty() || part < 1) {
      return part != null && part == 1 ? s : "";
    }
    // Pattern.quote makes the separator literal, so '.' or '|' split as plain text; limit -1 keeps
    // trailing empty fields. Example: SPLIT_PART('a,,b', ',', 2) is ''.
    String[] fields = s.split(Pattern.quote(separator), -1);
    return part <= fields.length ? fields[(int) (part - 1)] : "";
  }

  @ODPSFunction
  public static String MD5(@NullPropagation String s) {
    // DigestUtils.md5Hex hashes the UTF-8 bytes and returns 32 lowercase hex digits.
    return s == null ? null : DigestUtils.md5Hex(s);
  }

  /**
   * Compiles the pattern on each call; a syntax error becomes IllegalArgumentException with an
   * SQL-style message and keeps the original exception as its cause.
   */
  private static Pattern compile(String regex) {
    try {
      return Pattern.compile(regex);
    } catch (PatternSyntaxException e) {
      throw new IllegalArgumentException("Invalid arguments - invalid regular expression: " + regex, e);
    }
  }

  @ODPSFunction
  public static String REGEXP_REPLACE(@NullPropagation String s, @NullPropagation @NoConversion String regex,
                                      @NullPropagation String replacement) {
    if (s == null || regex == null || replacement == null) {
      return null;
    }
    // replaceAll treats $n in the replacement as a group reference and a backslash as an escape.
    return compile(regex).matcher(s).replaceAll(replacement);
  }

  @ODPSFunction
  public static String REGEXP_EXTRACT(@NullPropagation String s, @NullPropagation @NoConversion String regex) {
    return REGEXP_EXTRACT(s, regex, 1L);
  }

  /**
   * The given group of the first match, null when nothing matches.
   */
  @ODPSFunction
  public static String REGEXP_EXTRACT(@NullPropagation String s, @NullPropagation @NoConversion String regex,
                                      @NullPropagation Long group) {
    if (s == null || regex == null || group == null) {
      return null;
    }
    Matcher m = compile(regex).matcher(s);
    if (!m.find()) {
      return null;
    }
    // A match with a group index out of range is an error, not NULL; group 0 is the whole match.
    if (group < 0 || group > m.groupCount()) {
      throw new IllegalArgumentException("Invalid arguments - regexp_extract group index out of range: " + group);
    }
    // A group that did not take part in the match gives null.
    return m.group(group.intValue());
  }

  public static Boolean HiveCompatible_RLIKE(String subject, String regex) {
    if (subject == null || regex == null) {
      return null;
    }
    // find() succeeds when the regex matches anywhere in the subject, not only the whole string.
    return compile(regex).matcher(subject).find();
  }

  public static String HiveCompatible_REGEXP_REPLACE(String subject, String regex, String replacement) {
    return REGEXP_REPLACE(subject, regex, replacement);
  }

  /**
   * Hive returns "" when nothing matches.
   */
  public static String HiveCompatible_REGEXP_EXTRACT(String subject, String regex, Long index) {
    if (subject == null || regex == null || index == null) {
      return null;
    }
    Matcher m = compile(regex).matcher(subject);
    if (!m.find()) {
      return "";
    }
    // Matcher.group throws IndexOutOfBoundsException for an index beyond the group count; a group
    // that did not take part gives ''.
    String r = m.group(index.intValue());
    return r == null ? "" : r;
  }

  public static String HiveCompatible_REGEXP_EXTRACT(String subject, String regex) {
    return HiveCompatible_REGEXP_EXTRACT(subject, regex, 1L);
  }

  // ==================== conditional ====================

  @ODPSFunction
  public static <T> T NVL(T a, T b) {
    // b is returned even when it is NULL too.
    return a != null ? a : b;
  }

  @ODPSFunction
  public static <T> T COALESCE(T... args) {
    // Returns the first non-NULL argument in order; all NULL, or no arguments, gives NULL.
    for (T a : args) {
      if (a != null) {
        return a;
      }
    }
    return null;
  }

  /**
   * A null condition counts as false.
   */
  @ODPSFunction
  public static <T> T IF(Boolean condition, T a, T b) {
    return condition != null && condition ? a : b;
  }

  /**
   * ISNULL(a): the IS NULL predicate.
   */
  @ODPSFunction
  public static <T> Boolean ISNULL(T a) {
    return a == null;
  }

  /**
   * ISNOTNULL(a): the IS NOT NULL predicate.
   */
  @ODPSFunction
  public static <T> Boolean ISNOTNULL(T a) {
    return a != null;
  }

  // ==================== bits (grouping sets are computed with them) ====================

  @ODPSFunction
  public static Long BITAND(@NullPropagation Long a, @NullPropagation Long b) {
    // Bitwise AND on the 64-bit values: BITAND(6, 3) is 2.
    return a & b;
  }

  @ODPSFunction
  public static Long BITOR(@NullPropagation Long a, @NullPropagation Long b) {
    return a | b;
  }

  @ODPSFunction
  public static Long SHIFTLEFT(@NullPropagation Long a, @NullPropagation Long n) {
    // Java uses only the low six bits of a long shift count, so n = 64 shifts by 0 and n = 65 by
    // 1.
    return a << n;
  }

  @ODPSFunction
  public static Long SHIFTRIGHTUNSIGNED(@NullPropagation Long a, @NullPropagation Long n) {
    // The unsigned shift fills with zero bits, so SHIFTRIGHTUNSIGNED(-1, 60) is 15.
    return a >>> n;
  }

  // ==================== collections ====================

  @SafeVarargs
  @ODPSFunction
  public static <T> List<T> ARRAY(T... elems) {
    // Copied into an ArrayList so the result can be resized and is not backed by the varargs
    // array.
    return new ArrayList<>(Arrays.asList(elems));
  }

  @ODPSFunction
  public static <K, V> List<K> MAP_KEYS(Map<K, V> map) {
    // The key list follows the map's own iteration order, which for a map built by MAP is
    // insertion order.
    return map == null ? null : new ArrayList<>(map.keySet());
  }

  @ODPSFunction
  public static <K, V> List<V> MAP_VALUES(Map<K, V> map) {
    return map == null ? null : new ArrayList<>(map.values());
  }

  @ODPSFunction
  public static <T> Boolean ARRAY_CONTAINS(List<T> a, T value) {
    // A NULL value gives NULL, not false, even when the array holds NULL elements.
    if (a == null || value == null) {
      return null;
    }
    return a.contains(value);
  }

  @ODPSFunction
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <T> List<T> SORT_ARRAY(List<T> a) {
    if (a == null) {
      return null;
    }
    List sorted = new ArrayList<>(a);
    // NULL elements sort first; the others must be Comparable with each other, or compareTo throws
    // ClassCastException. The input list is left unchanged.
    sorted.sort((x, y) -> {
      if (x == null) {
        return y == null ? 0 : -1;
      }
      if (y == null) {
        return 1;
      }
      return ((Comparable) x).compareTo(y);
    });
    return sorted;
  }

  /**
   * The largest argument; NULL arguments are skipped, all NULL gives NULL.
   */
  @ODPSFunction
  @SafeVarargs
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <T> T GREATEST(T... args) {
    T best = null;
    for (T a : args) {
      // The strict > keeps the first of several equal largest values.
      if (a != null && (best == null || ((Comparable) a).compareTo(best) > 0)) {
        best = a;
      }
    }
    return best;
  }

  /**
   * The smallest argument; NULL arguments are skipped, all NULL gives NULL.
   */
  @ODPSFunction
  @SafeVarargs
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <T> T LEAST(T... args) {
    T best = null;
    for (T a : args) {
      // The strict < keeps the first of several equal smallest values.
      if (a != null && (best == null || ((Comparable) a).compareTo(best) < 0)) {
        best = a;
      }
    }
    return best;
  }

  // ==================== group windows ====================

  private static long millis(com.aliyun.odps.data.IntervalDayTime interval) {
    // Whole seconds become milliseconds and the nanoseconds are cut to milliseconds: 1 second plus
    // 500000000 ns gives 1500.
    return interval.getTotalSeconds() * 1000L + interval.getNanos() / 1_000_000;
  }

  /**
   * Start of the tumbling window of the given size that holds ts.
   */
  public static Timestamp TUMBLE(Timestamp ts, com.aliyun.odps.data.IntervalDayTime size) {
    if (ts == null || size == null) {
      return null;
    }
    long sizeMillis = millis(size);
    if (sizeMillis <= 0) {
      throw new IllegalArgumentException("Invalid arguments - window size must be positive");
    }
    // floorDiv rounds down even before the epoch: with a size of 600000 ms, ts 1234567 gives
    // 1200000 and ts -1 gives -600000 rather than 0. Windows line up with the epoch, not with
    // local time.
    return new Timestamp(Math.floorDiv(ts.getTime(), sizeMillis) * sizeMillis);
  }

  /**
   * Starts of all hopping windows of the given size, moving by slide, that hold ts.
   */
  public static List<Timestamp> HOP(Timestamp ts, com.aliyun.odps.data.IntervalDayTime slide,
                                    com.aliyun.odps.data.IntervalDayTime size) {
    if (ts == null || slide == null || size == null) {
      return null;
    }
    long slideMillis = millis(slide);
    long sizeMillis = millis(size);
    if (slideMillis <= 0 || sizeMillis <= 0) {
      throw new IllegalArgumentException("Invalid arguments - window slide and size must be positive");
    }
    List<Timestamp> starts = new ArrayList<>();
    // last is the latest window start at or before ts. The loop walks back by slide while a window
    // still covers ts, inserting at index 0 to keep the starts ascending. Example: slide 5, size
    // 15, ts 17 gives 15, 10 and 5 (each above 17 - 15 = 2), stopping at 0, so the result is [5,
    // 10, 15].
    long last = Math.floorDiv(ts.getTime(), slideMillis) * slideMillis;
    for (long start = last; start > ts.getTime() - sizeMillis; start -= slideMillis) {
      starts.add(0, new Timestamp(start));
    }
    return starts;
  }

  /**
   * MAP(k1, v1, k2, v2, ...): a map of the key and value pairs; keys take the common type of all
   * keys, values the common type of all values.
   */
  public static class MAP extends AbstractScalarFunction {

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                             Collection<FunctionResolveException> matchErrors) {
      List<? extends FunctionArgumentInfo> args = argumentsInfo.getArguments();
      // An odd number of arguments cannot pair keys with values; the error gives size + 1 as both
      // count bounds.
      if (args.size() % 2 != 0) {
        matchErrors.add(new FunctionArgumentCountException(args.size() + 1, args.size() + 1, args.size()));
        return null;
      }
      // VOID is the starting value, so the first key and value types that are not VOID set the
      // initial types. Zero arguments leave both VOID and build an empty map.
      Type keyType = VoidType.VOID;
      Type valueType = VoidType.VOID;
      for (int i = 0; i < args.size(); i += 2) {
        keyType = unify(keyType, args.get(i).getType(), i, matchErrors);
        valueType = unify(valueType, args.get(i + 1).getType(), i + 1, matchErrors);
        // A null type means unification failed, and unify has already recorded the error.
        if (keyType == null || valueType == null) {
          return null;
        }
      }
      // Every key position expects the unified key type and every value position the unified value
      // type, so each argument is converted to that type.
      List<Type> expected = new ArrayList<>(args.size());
      for (int i = 0; i < args.size(); i += 2) {
        expected.add(keyType);
        expected.add(valueType);
      }
      Type mapType = BuiltInMapTypeDefinition.getInstance().instantiate(Arrays.asList(keyType, valueType));
      return new SimpleResolvedFunctionSignature(this, expected, mapType);
    }

    private Type unify(Type current, Type argType, int index, Collection<FunctionResolveException> errors) {
      // An error-typed argument becomes the new type, and a VOID current type gives way to the
      // argument; a VOID argument keeps the current type. Otherwise getTargetType picks the common
      // type, and a null result is recorded as an error.
      if (argType == ErrorType.Err || current == VoidType.VOID) {
        return argType;
      }
      if (argType == VoidType.VOID) {
        return current;
      }
      Type target = context.getTypeConversion().getTargetType(current, argType);
      if (target == null) {
        errors.add(new FunctionArgumentTypeException(index, current, argType));
      }
      return target;
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      return doInvoke(args);
    }

    public static Map<Object, Object> doInvoke(Object... args) {
      Map<Object, Object> map = new LinkedHashMap<>();
      // i + 1 < length drops a last argument without a partner. A repeated key keeps its first
      // position but takes the later value.
      for (int i = 0; i + 1 < args.length; i += 2) {
        map.put(args[i], args[i + 1]);
      }
      return map;
    }
  }

  /**
   * EXEC_EXTERNAL_QUERY(server, query): runs a query on a foreign server; the call is carried out
   * when the statement is executed, so at compile time it only checks its arguments.
   */
  public static class EXEC_EXTERNAL_QUERY extends AbstractScalarFunction {

    @Override
    public String getName() {
      return "EXEC_EXTERNAL_QUERY";
    }

    @Override
    public boolean isDeterministic() {
      return false;
    }

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                             Collection<FunctionResolveException> matchErrors) {
      List<? extends FunctionArgumentInfo> args = argumentsInfo.getArguments();
      if (args.size() != 2) {
        matchErrors.add(new FunctionArgumentCountException(2, 2, args.size()));
        return null;
      }
      for (int i = 0; i < 2; ++i) {
        Type t = args.get(i).getType();
        // Both arguments must be assignable to STRING; an argument that already has the error type
        // is not reported here.
        if (t != ErrorType.Err && !context.getTypeConversion().canAssignTo(t, PrimitiveTypes.STRING)) {
          matchErrors.add(new FunctionArgumentTypeException(i, PrimitiveTypes.STRING, t));
          return null;
        }
      }
      return new SimpleResolvedFunctionSignature(this,
          Arrays.asList(PrimitiveTypes.STRING, PrimitiveTypes.STRING), PrimitiveTypes.STRING);
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      // Always throws, since the call has no value at compile time.
      throw new UnsupportedOperationException("EXEC_EXTERNAL_QUERY runs only when the statement is executed");
    }
  }

  /**
   * STRUCT(v1, v2, ...): a struct with the fields col1, col2, ... holding the arguments. Its value
   * is the list of the field values.
   */
  public static class STRUCT extends AbstractScalarFunction {

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                             Collection<FunctionResolveException> matchErrors) {
      List<? extends FunctionArgumentInfo> args = argumentsInfo.getArguments();
      // A struct needs at least one field.
      if (args.isEmpty()) {
        matchErrors.add(new FunctionArgumentCountException(1, Integer.MAX_VALUE, 0));
        return null;
      }
      List<String> names = new ArrayList<>(args.size());
      List<Type> types = new ArrayList<>(args.size());
      for (int i = 0; i < args.size(); ++i) {
        Type t = args.get(i).getType();
        if (t == ErrorType.Err) {
          // An error-typed argument fails resolution, with its type given as both the expected and
          // the actual type.
          matchErrors.add(new FunctionArgumentTypeException(i, t, t));
          return null;
        }
        names.add("col" + (i + 1));
        // A VOID-typed argument gets STRING so the field has a concrete type; field names are
        // col1, col2 and so on in argument order.
        types.add(t == VoidType.VOID ? PrimitiveTypes.STRING : t);
      }
      return new SimpleResolvedFunctionSignature(this, types, new SimpleStructType(names, types));
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      // The value is a fresh list of the arguments in field order, which FIELD reads by index.
      return new ArrayList<>(Arrays.asList(args));
    }
  }

  /**
   * FIELD(s, 'name'): the field of a struct (the a.b syntax); the name must be a constant.
   */
  public static class FIELD extends AbstractScalarFunction {

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                             Collection<FunctionResolveException> matchErrors) {
      List<? extends FunctionArgumentInfo> args = argumentsInfo.getArguments();
      if (args.size() != 2) {
        matchErrors.add(new FunctionArgumentCountException(2, 2, args.size()));
        return null;
      }
      Type structType = args.get(0).getType();
      if (!(structType instanceof StructType)) {
        matchErrors.add(new FunctionArgumentTypeException(0, structType, structType));
        return null;
      }
      Object name = args.get(1).getValue();
      // The name has to be known at compile time and be a String, since it chooses the result
      // type.
      if (!args.get(1).hasValue() || !(name instanceof String)) {
        matchErrors.add(new FunctionArgumentTypeException(1, PrimitiveTypes.STRING, args.get(1).getType()));
        return null;
      }
      StructType st = (StructType) structType;
      for (int i = 0; i < st.getFieldCount(); ++i) {
        // Field names match in any case, and the first match sets the result type.
        if (st.getFieldName(i).equalsIgnoreCase((String) name)) {
          return new SimpleResolvedFunctionSignature(this,
              Arrays.asList(structType, PrimitiveTypes.STRING), st.getFieldType(i));
        }
      }
      // When no field has that name, the error is reported against argument 1.
      matchErrors.add(new FunctionArgumentTypeException(1, structType, args.get(1).getType()));
      return null;
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      Object value = args[0];
      String name = (String) args[1];
      if (value == null) {
        return null;
      }
      // The value can arrive as a Struct, which is read by name, or as the list STRUCT builds.
      if (value instanceof com.aliyun.odps.data.Struct) {
        return ((com.aliyun.odps.data.Struct) value).getFieldValue(name);
      }
      // For a list, the field index is looked up in the resolved struct type, just as resolve
      // does; a name that is not found gives null.
      StructType st = (StructType) resolvedSig.getExpectedArgumentTypes().get(0);
      for (int i = 0; i < st.getFieldCount(); ++i) {
        if (st.getFieldName(i).equalsIgnoreCase(name)) {
          return ((List<?>) value).get(i);
        }
      }
      return null;
    }
  }

  /**
   * Common type of the arguments at the given indexes, by the comparison rule when comparable (the
   * operands of IN) and else by the general rule (the results of WHEN/CASE/DECODE); null (and an
   * error recorded) when they have none.
   */
  static Type commonType(com.aliyun.odps.compiler.type.TypeConversion conversion,
                         List<? extends FunctionArgumentInfo> args, List<Integer> indexes,
                         boolean comparable, Collection<FunctionResolveException> matchErrors) {
    // VOID arguments are skipped, so a group made only of VOID arguments resolves to VOID; the
    // first other type starts the result, and each later one is merged into it.
    Type result = VoidType.VOID;
    for (int i : indexes) {
      Type t = args.get(i).getType();
      if (t == ErrorType.Err) {
        matchErrors.add(new FunctionArgumentTypeException(i, t, t));
        return null;
      }
      if (t == VoidType.VOID) {
        continue;
      }
      // comparable selects getComparisonTargetType, as used for the IN operands; otherwise
      // getTargetType is used.
      Type common = result == VoidType.VOID ? t
          : comparable ? conversion.getComparisonTargetType(result, t) : conversion.getTargetType(result, t);
      if (common == null) {
        matchErrors.add(new FunctionArgumentTypeException(i, result, t));
        return null;
      }
      result = common;
    }
    return result;
  }

  /**
   * BigDecimal.equals also compares scale, so 1.0 and 1.00 differ by equals but are equal by
   * compareTo. Both arguments must be non-null, which every caller checks first.
   */
  static boolean sqlEquals(Object a, Object b) {
    if (a instanceof BigDecimal && b instanceof BigDecimal) {
      return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
    }
    return a.equals(b);
  }

  /**
   * WHEN(c1, r1, c2, r2, ..., else): the searched CASE; the result of the first true condition,
   * else the last argument.
   */
  public static class WHEN extends AbstractScalarFunction {

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                             Collection<FunctionResolveException> matchErrors) {
      List<? extends FunctionArgumentInfo> args = argumentsInfo.getArguments();
      // Needs condition/result pairs plus an else, so the count must be odd and at least 3.
      if (args.size() < 3 || args.size() % 2 != 1) {
        matchErrors.add(new FunctionArgumentCountException(3, Integer.MAX_VALUE, args.size()));
        return null;
      }
      List<Integer> results = new ArrayList<>();
      // The result positions are the second slot of each pair plus the else; for 5 arguments these
      // are 1, 3 and 4.
      for (int i = 1; i < args.size(); i += 2) {
        results.add(i);
      }
      results.add(args.size() - 1);
      Type result = commonType(context.getTypeConversion(), args, results, false, matchErrors);
      if (result == null) {
        return null;
      }
      List<Type> expected = new ArrayList<>();
      for (int i = 0; i + 1 < args.size(); i += 2) {
        Type c = args.get(i).getType();
        // Conditions must already be BOOLEAN or VOID; no conversion is offered for them.
        if (c != PrimitiveTypes.BOOLEAN && c != VoidType.VOID) {
          matchErrors.add(new FunctionArgumentTypeException(i, PrimitiveTypes.BOOLEAN, c));
          return null;
        }
        expected.add(PrimitiveTypes.BOOLEAN);
        expected.add(result);
      }
      expected.add(result);
      return new SimpleResolvedFunctionSignature(this, expected, result);
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      for (int i = 0; i + 1 < args.length; i += 2) {
        // Only TRUE selects a result; FALSE and NULL conditions move on to the next pair.
        if (Boolean.TRUE.equals(args[i])) {
          return args[i + 1];
        }
      }
      return args[args.length - 1];
    }
  }

  /**
   * CASE(v, w1, r1, w2, r2, ..., else): the simple CASE; the result of the first w equal to v
   * (NULL equals nothing), else the last argument.
   */
  public static class CASE extends AbstractScalarFunction {

    /**
     * CASE never matches NULL to NULL; DECODE overrides this to return true.
     */
    boolean nullMatchesNull() {
      return false;
    }

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                             Collection<FunctionResolveException> matchErrors) {
      List<? extends FunctionArgumentInfo> args = argumentsInfo.getArguments();
      // Needs the value, at least one when/result pair and an else, so the count must be even and
      // at least 4.
      if (args.size() < 4 || args.size() % 2 != 0) {
        matchErrors.add(new FunctionArgumentCountException(4, Integer.MAX_VALUE, args.size()));
        return null;
      }
      List<Integer> results = new ArrayList<>();
      // The result positions are each pair's result plus the else; for 6 arguments these are 2, 4
      // and 5.
      for (int i = 2; i < args.size(); i += 2) {
        results.add(i);
      }
      results.add(args.size() - 1);
      Type result = commonType(context.getTypeConversion(), args, results, false, matchErrors);
      if (result == null) {
        return null;
      }
      // The key type is merged from the value and every when value by the comparison rule,
      // skipping VOID ones, so all comparisons use one type.
      Type key = args.get(0).getType();
      for (int i = 1; i + 1 < args.size(); i += 2) {
        Type w = args.get(i).getType();
        if (key == VoidType.VOID) {
          key = w;
        } else if (w != VoidType.VOID) {
          Type common = context.getTypeConversion().getComparisonTargetType(key, w);
          if (common == null) {
            matchErrors.add(new FunctionArgumentTypeException(i, key, w));
            return null;
          }
          key = common;
        }
      }
      List<Type> expected = new ArrayList<>();
      expected.add(key);
      // Expected types: the key, then key and result for each pair, then the result for the else.
      for (int i = 1; i + 1 < args.size(); i += 2) {
        expected.add(key);
        expected.add(result);
      }
      expected.add(result);
      return new SimpleResolvedFunctionSignature(this, expected, result);
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      Object v = args[0];
      for (int i = 1; i + 1 < args.length; i += 2) {
        // A pair with NULL on either side is skipped, unless nullMatchesNull holds and both sides
        // are NULL.
        if (v == null || args[i] == null) {
          if (nullMatchesNull() && v == null && args[i] == null) {
            return args[i + 1];
          }
          continue;
        }
        if (sqlEquals(v, args[i])) {
          return args[i + 1];
        }
      }
      return args[args.length - 1];
    }
  }

  /**
   * DECODE(v, s1, r1, ..., default): like the simple CASE, but a NULL search value matches a NULL.
   */
  public static class DECODE extends CASE {

    @Override
    boolean nullMatchesNull() {
      return true;
    }
  }

  /**
   * IN(v, e1, ..., en): v IN (e1, ..., en). TRUE when v equals one of the e, NULL when v is NULL or
   * none equals it but one of the e is NULL, else FALSE.
   */
  public static class IN extends AbstractScalarFunction {

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                             Collection<FunctionResolveException> matchErrors) {
      List<? extends FunctionArgumentInfo> args = argumentsInfo.getArguments();
      if (args.size() < 2) {
        matchErrors.add(new FunctionArgumentCountException(2, Integer.MAX_VALUE, args.size()));
        return null;
      }
      List<Integer> operands = new ArrayList<>();
      for (int i = 0; i < args.size(); i++) {
        operands.add(i);
      }
      // All operands, the left one included, share one comparison type, so each is converted to
      // it.
      Type key = commonType(context.getTypeConversion(), args, operands, true, matchErrors);
      if (key == null) {
        return null;
      }
      return new SimpleResolvedFunctionSignature(this, java.util.Collections.nCopies(args.size(), key),
          PrimitiveTypes.BOOLEAN);
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      // A NULL left operand gives NULL even when the list holds NULL.
      if (args[0] == null) {
        return null;
      }
      boolean sawNull = false;
      for (int i = 1; i < args.length; i++) {
        if (args[i] == null) {
          sawNull = true;
        } else if (sqlEquals(args[0], args[i])) {
          return true;
        }
      }
      // Three-valued result: 1 IN (1, NULL) is true, 1 IN (2, NULL) is NULL, and 1 IN (2, 3) is
      // false.
      return sawNull ? null : false;
    }
  }

  /**
   * GROUPING(e): 1 when e is aggregated away in the grouping set of the row, else 0. Its value is
   * known only per grouping set, so it is computed from the grouping id when the query runs.
   */
  public static class GROUPING extends AbstractScalarFunction {

    @Override
    public boolean isDeterministic() {
      return false;
    }

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                             Collection<FunctionResolveException> matchErrors) {
      List<? extends FunctionArgumentInfo> args = argumentsInfo.getArguments();
      if (args.isEmpty()) {
        matchErrors.add(new FunctionArgumentCountException(1, Integer.MAX_VALUE, 0));
        return null;
      }
      List<Type> expected = new ArrayList<>();
      // Each argument keeps its own type; only the count is checked.
      for (FunctionArgumentInfo arg : args) {
        expected.add(arg.getType());
      }
      return new SimpleResolvedFunctionSignature(this, expected, PrimitiveTypes.BIGINT);
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      // Always throws, because the value depends on the grouping set of each row.
      throw new UnsupportedOperationException(getName() + " is computed per grouping set");
    }
  }

  /**
   * GROUPING_ID(e1, ..., en): the bits of GROUPING(e1) .. GROUPING(en) as one number.
   */
  public static class GROUPING_ID extends GROUPING {
  }
}
