/*
 * Implements SQL scalar built-ins as Java methods tagged @ODPSFunction. They are overloaded by
 * argument type, so a call can bind Double, BigDecimal, String, Binary, List, Map or Void
 * arguments. Most overloads return null for a null argument. Annotations on parameters and methods
 * declare null propagation and accepted ranges, apart from the checks inside the bodies. Many
 * BigDecimal overloads convert to double and delegate to the Double overload, and Integer helper
 * results are widened to Long. Invalid values usually go to the inherited handleBadData and yield
 * null; CONV chains isValidBase, checkAndGetValidStr with checkCharValid, unsigned parsing and
 * asUnsignedLongString.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.IsPrimitive;
import com.aliyun.odps.compiler.function.IsRange;
import com.aliyun.odps.compiler.function.NotNull;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;
import com.aliyun.odps.data.Binary;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

// ODPS-specific built-in scalar functions.
public class OdpsBuiltInFunctions extends BuiltInFunctions {

    @ODPSFunction
    public Double ACOS(@IsRange(minValue = -1L, maxValue = 1L) @NullPropagation Double a) {
        if (a == null) {
            return null;
        }
        // The error message is formatted before verify runs, so it is built on every call, not
        // only for out-of-range arguments.
        return verify(acos(a), String.format("ODPS-0121095:Invalid arguments - ACOS func param should be between -1 and 1, now the param is %f", a));
    }

    @ODPSFunction
    public Double ACOS(@IsRange(minValue = -1L, maxValue = 1L) @NullPropagation BigDecimal a) {
        if (a == null) {
            return null;
        }
        // The %f conversion accepts a BigDecimal as is, so the message shows the argument without
        // converting it to double.
        return verify(acos(a), String.format("ODPS-0121095:Invalid arguments - ACOS func param should be between -1 and 1, now the param is %f", a));
    }

    @ODPSFunction
    public Double ASIN(@IsRange(minValue = -1L, maxValue = 1L) @NullPropagation Double a) {
        if (a == null) {
            return null;
        }
        return verify(asin(a), String.format("ODPS-0121095:Invalid arguments - asin func param should be between -1 and 1, now the param is %f", a));
    }

    @ODPSFunction
    public Double ASIN(@IsRange(minValue = -1L, maxValue = 1L) @NullPropagation BigDecimal a) {
        if (a == null) {
            return null;
        }
        return verify(asin(a), String.format("ODPS-0121095:Invalid arguments - asin func param should be between -1 and 1, now the param is %f", a));
    }

    @ODPSFunction
    public static Long CEIL(@NullPropagation BigDecimal a) {
        if (a == null) {
            return null;
        }

        // longValueExact throws ArithmeticException when the rounded value does not fit a long,
        // for example 1E+20, rather than wrapping around.
        return ceil(a).longValueExact();
    }


    /**
     * Same computation as CEIL, registered under a second function name.
     */
    @ODPSFunction
    public static Long CEILING(@NullPropagation BigDecimal a) {
        if (a == null) {
            return null;
        }

        return ceil(a).longValueExact();
    }

    @ODPSFunction
    public static Long FLOOR(@NullPropagation BigDecimal a) {
        if (a == null) {
            return null;
        }

        // As with CEIL, a result outside the long range throws ArithmeticException; -2.5 rounds
        // down to -3.
        return floor(a).longValueExact();
    }

    /**
     * The one-argument LOG is the natural logarithm: it hands x to LN(Double), which does the null
     * and domain checks.
     */
    @ODPSFunction
    public Double LOG(@IsRange(minValue = 0L, minIncluded = false) @NullPropagation Double x) {
        return LN(x);
    }

    @ODPSFunction
    public Double LN(@IsRange(minValue = 0L, minIncluded = false) @NullPropagation BigDecimal a) {
        if (a == null) {
            return null;
        }
        // doubleValue can round a tiny positive value such as 1E-400 to 0.0, which the Double
        // overload then reports as bad data even though the decimal was positive.
        return LN(a.doubleValue());
    }

    @ODPSFunction
    public Double LN(@IsRange(minValue = 0L, minIncluded = false) @NullPropagation Double a) {
        if (a == null) {
            return null;
        }

        // NaN passes this test because NaN <= 0 is false, so it reaches ln unchanged.
        if (a <= 0) {
            handleBadData(String.format("Invalid arguments - Unsupported zero or negative param val in ln(val), val is %f", a));
            return null;
        }

        return ln(a);
    }

    @ODPSFunction
    public Double LOG(@IsRange(minValue = 0L, minIncluded = false) @NullPropagation BigDecimal base, @IsRange(minValue = 0L, minIncluded = false) @NullPropagation BigDecimal x) {
        if (base == null || x == null) {
            return null;
        }

        // Both decimals are converted to double and handed, base first, to the two-Double
        // overload, which does the range checks.
        return LOG(base.doubleValue(), x.doubleValue());
    }

    @ODPSFunction
    public Double LOG(@IsRange(minValue = 0L, minIncluded = false) @NullPropagation Double base, @IsRange(minValue = 0L, minIncluded = false) @NullPropagation Double x) {
        if (base == null || x == null) {
            return null;
        }

        // A base of 1 is rejected along with non-positive values since a logarithm to base 1 has
        // no finite value; LOG(2, 8) passes, LOG(1, 8) is bad data.
        if (base <= 0 || base == 1 || x <= 0) {
            handleBadData(String.format("Invalid arguments - Unsupported zero, one or negative param base in log(base, val), base is: %s, val is: %s", base, x));
            return null;
        }

        return verify(log(base, x), String.format("Data overflow - LOG result is nan or inf, two params are %f and %f ", base, x));
    }

    @ODPSFunction
    public Double LOG(@IsRange(minValue = 0L, minIncluded = false) @NullPropagation BigDecimal x) {
        if (x == null) {
            return null;
        }
        // The double autoboxes to Double, so this binds to LOG(Double), the natural logarithm, not
        // back to this overload.
        return LOG(x.doubleValue());
    }

    @ODPSFunction
    public Double SQRT(@IsRange(minValue = 0L) @NullPropagation Double a) {
        if (a == null) {
            return null;
        }

        // -0.0 is not less than 0, so SQRT(-0.0) returns -0.0, and NaN passes through to Math.sqrt
        // and yields NaN.
        if (a < 0) {
            handleBadData(String.format("Invalid arguments - Unsupported negative param val in sqrt(val), val is %f", a));
            return null;
        }
        return Math.sqrt(a);
    }

    @ODPSFunction
    public Double SQRT(@IsRange(minValue = 0L) @NullPropagation BigDecimal a) {
        if (a == null) {
            return null;
        }
        return SQRT(a.doubleValue());
    }

    @ODPSFunction
    public Double TRUNC(@NullPropagation Double n) {
        // With 0 places the value is cut toward zero to a whole number, e.g. -3.7 becomes -3.0.
        return TRUNC(n, 0L);
    }

    @ODPSFunction
    public static BigDecimal TRUNC(@NullPropagation BigDecimal a) {
        return TRUNC(a, 0L);
    }

    @ODPSFunction
    public Double TRUNC(@NullPropagation Double n, @NullPropagation Long decimalPlaces) {
        if (n == null || decimalPlaces == null) {
            return null;
        }

        // Shifting the decimal point turns truncation into dropping the fraction: 3.14159 with 2
        // places gives 314.159, and 1234.5 with -2 places gives 12.345.
        double value = n * Math.pow(10, decimalPlaces);
        // A NaN input, or a shift by a huge number of places that overflows (or turns zero into
        // NaN), returns the input unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return n;
        }
        // A zero product, including -0.0 or an underflow such as 1e-300 with -100 places, returns
        // positive 0.0.
        if (value == 0) {
            return 0.0;
        }

        // BigDecimal.valueOf uses the double's shortest decimal string, and ROUND_DOWN cuts toward
        // zero: 314.159 becomes 314, -314.159 becomes -314.
        double result = BigDecimal.valueOf(value).setScale(0, BigDecimal.ROUND_DOWN).doubleValue();

        // Shifting back is a double multiply, so 314 times 10^-2 gives a binary approximation of
        // 3.14 rather than an exact decimal.
        return result * Math.pow(10, -decimalPlaces);
    }

    @ODPSFunction
    public static BigDecimal TRUNC(@NullPropagation BigDecimal n, @NullPropagation Long decimalPlaces) {
        if (n == null || decimalPlaces == null) {
            return null;
        }

        // no effect.
        if (decimalPlaces >= n.scale()) {
            // The value comes back with its own scale, not padded: TRUNC(1.5, 3) returns 1.5, not
            // 1.500.
            return n;
        }

        // intDigits counts digits left of the point: 123.45 has precision 5 and scale 2, so 3;
        // 0.045 has precision 2 and scale 3, so 0; 1.2E+3 has precision 2 and scale -1, so 3.
        int intDigits = n.precision() <= n.scale() ? 0 : n.precision() - n.scale();

        // Truncating at or beyond all integer digits leaves zero.
        if (decimalPlaces <= -intDigits) {
            // For 123.45, -3 places or fewer end here; BigDecimal.ZERO has scale 0 whatever the
            // input's scale was.
            return BigDecimal.ZERO;
        }

        // By this point -intDigits < decimalPlaces < scale, so intValue does not change the value;
        // a negative scale keeps exponent form, e.g. 123.45 with -2 places gives 1E+2.
        return n.setScale(decimalPlaces.intValue(), BigDecimal.ROUND_DOWN);
    }

    @ODPSFunction
    public static Long ASCII(@NullPropagation String str) {
        if (str == null) {
            return null;
        }
        Integer r = ascii(str);
        // A null result from ascii is passed on as null; otherwise the int code is widened to
        // Long.
        return r == null ? null : r.longValue();
    }

    @ODPSFunction
    @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
    public static Long LENGTH(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) String str) {
        // A non-null argument is declared to give a non-null result.
        Integer r = length(str);
        return r == null ? null : r.longValue();
    }

    @ODPSFunction
    public static Long LENGTHB(@NullPropagation String str) {
        // There is no null check here: a null str goes straight to lengthhb, which decides the
        // result.
        Integer r = lengthhb(str);
        return r == null ? null : r.longValue();
    }

    @ODPSFunction
    @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
    public static Long LENGTH(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Binary data) {
        Integer r = length(data);
        return r == null ? null : r.longValue();
    }

    /**
     * A Void parameter can only receive null, so this overload always returns null.
     */
    @ODPSFunction(forceFold = true)
    public static Long LENGTH(Void s) {
        return null;
    }

    @ODPSFunction
    @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
    public Long INSTR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) String str1, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) String str2) {
        // Calls the inherited two-argument instr explicitly through super; a null Integer result
        // stays null.
        Integer r = super.instr(str1, str2);
        return r == null ? null : r.longValue();
    }

    @ODPSFunction
    public Long INSTR(@NullPropagation String str1, @NullPropagation String str2, @NullPropagation Long start_position) {
        Integer r = super.instr(str1, str2, start_position);
        return r == null ? null : r.longValue();
    }

    /**
     * Only nth_appearance carries a range annotation, with a minimum of 1; start_position values
     * of any sign are left to instr.
     */
    @ODPSFunction
    public Long INSTR(@NullPropagation String str1, @NullPropagation String str2, @NullPropagation Long start_position, @IsRange(minValue = 1L) @NullPropagation Long nth_appearance) {
        Integer r = super.instr(str1, str2, start_position, nth_appearance);
        return r == null ? null : r.longValue();
    }

    @ODPSFunction
    public static Long FIND_IN_SET(@NullPropagation String s1, @NullPropagation String s2) {
        Integer r = findInSet(s1, s2);
        return r == null ? null : r.longValue();
    }

    @ODPSFunction
    @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
    public static <T> Long SIZE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) List<T> a) {
        Integer r = size(a);
        return r == null ? null : r.longValue();
    }

    @ODPSFunction
    @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
    public static <K, V> Long SIZE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Map<K, V> a) {
        Integer r = size(a);
        return r == null ? null : r.longValue();
    }

    /**
     * As with LENGTH(Void), a Void argument can only be null, so the size is null.
     */
    @ODPSFunction(forceFold = true)
    public static Long SIZE(Void s) {
        return null;
    }

    @ODPSFunction(isDeterministic = false)
    @NotNull
    public static Long HASH(@IsPrimitive Object ...value) {
        // Only evaluated at runtime; not folded at compile time.
        if (value == null) {
            // A null varargs array gives 0, which keeps the @NotNull declaration; with any
            // arguments the body throws UnsupportedOperationException.
            return 0L;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @ODPSFunction
    @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
    public static Long SIGN(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) BigDecimal a) {
        if (a == null) {
            return null;
        }
        // signum ignores scale, so -0.00 gives 0 and -12.5 gives -1.
        return Long.valueOf(a.signum());
    }

    @ODPSFunction
    @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
    public static Long LOCATE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) String subStr, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL)String str) {
        Integer res = locate(subStr, str);
        return res == null ? null : res.longValue();
    }

    @ODPSFunction
    public static Long LOCATE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) String subStr, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) String str, Long startPos) {
        // startPos has no @NullPropagation, so a null start is forwarded to locate as a null
        // Integer instead of short-circuiting; intValue keeps only the low 32 bits of larger
        // longs.
        Integer res = locate(subStr, str, startPos == null ? null : startPos.intValue());
        return res == null ? null : res.longValue();
    }

    @ODPSFunction
    public static String CHR(@IsRange(minValue = 0L, maxValue = 255L) @NullPropagation Long c) {
        if (c == null) {
            return null;
        }
        // The body repeats the declared 0 to 255 range check, and the cast maps the number to the
        // char with that code, so 65 gives "A"; out-of-range values throw IllegalArgumentException
        // instead of going through handleBadData.
        if (c >= 0 && c <= 255) {
            return "" + (char) c.longValue();
        }
        throw new IllegalArgumentException("c must be between 0 and 255 inclusive");
    }

    /**
     * For base 16 both cases of a to f are accepted; for other bases a char is valid when its
     * offset from '0' lies in 0..base-1, so base 8 rejects '8', base 10 rejects any letter, and
     * chars below '0' give a negative offset and fail.
     */
    private boolean checkCharValid(char ch, Long base) {
        if (base == 16) {
            if (ch >= '0' && ch <= '9') {
                return true;
            }
            if (ch >= 'a' && ch <= 'f') {
                return true;
            }
            if (ch >= 'A' && ch <= 'F') {
                return true;
            }
            return false;
        } else {
            long ch2digit = ch - '0';
            long maxDigit = base - 1;
            if (ch2digit >= 0 && ch2digit <= maxDigit) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the trimmed string ready for parsing, or null after reporting bad data for null,
     * blank, a leading '-' or a lone '+'.
     */
    private String checkAndGetValidStr(String str, Long base) {
        if (str == null) {
            handleBadData("Invalid arguments - in function conv, input is NULL");
            return null;
        }
        str = str.trim();
        if (str.length() == 0) {
            handleBadData(
                "Invalid arguments - in function conv, input should be digit string, now input string is " + str);
            return null;
        }
        if (str.charAt(0) == '-') {
            handleBadData("Invalid arguments - Conv func first parameter should be positive, now it is " + str);
            return null;
        }

        // Base-10 strings with a point or exponent skip the per-char check and are returned as is,
        // leaving them to the double parse in CONV.
        if (base == 10 && (str.contains(".") || str.contains("e") || str.contains("E"))) {
            return str;
        }

        int digitStartIndex = 0;
        if ('+' == str.charAt(0)) {
            if (1 == str.length()) {
                handleBadData("Invalid arguments - in function conv, input should be digit string, now input string is "
                    + str);
                return null;
            }
            // The '+' is skipped for validation but kept in the returned string;
            // Long.parseUnsignedLong accepts a leading plus sign.
            digitStartIndex = 1;
        }

        for (int i = digitStartIndex; i < str.length(); i++) {
            if (!checkCharValid(str.charAt(i), base)) {
                handleBadData("Invalid arguments - Conv func input string contains invalid char at base "
                    + base + ", input string is " + str);
                return null;
            }
        }
        return str;
    }

    /**
     * 2^64, added to a negative long to read its bits as an unsigned value.
     */
    private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

    /**
     * For example -1 becomes 18446744073709551615, which base 16 prints as ffffffffffffffff;
     * BigInteger uses lowercase digits.
     */
    private String asUnsignedLongString(long l, int radix) {
        BigInteger b = BigInteger.valueOf(l);
        if (b.signum() < 0) {
            b = b.add(TWO_64);
        }
        return b.toString(radix);
    }

    @ODPSFunction
    public String CONV(@NullPropagation @NotNull String input, @NullPropagation @NotNull Long fromBase, @NullPropagation @NotNull Long toBase) {

        if (input == null) {
            handleBadData("Invalid arguments - in function conv, input is NULL");
            return null;
        }

        if (fromBase == null || toBase == null) {
            handleBadData("Invalid arguments - Conv func from_base and to_base can not be NULL");
            return null;
        }

        // isValidBase decides which bases pass; the message names 2, 8, 10 and 16.
        if (!isValidBase(fromBase) || !isValidBase(toBase)) {
            handleBadData(String.format(
                "Invalid arguments - Conv func only unsupport base[2, 8, 10, 16], now from_base is %s and and to_base is %s"
                , fromBase.toString(), toBase.toString()));
            return null;
        }

        String trimInput = checkAndGetValidStr(input, fromBase);
        if (trimInput == null) {
            return null;
        }

        long inputValue;
        try {
            // parseUnsignedLong accepts values up to 2^64-1. Larger base-10 values, and base-10
            // fraction or exponent strings, fall through to the double parse; other bases are bad data.
            inputValue = Long.parseUnsignedLong(trimInput, fromBase.intValue());
        } catch (NumberFormatException nfe) {
            try {
                // For other bases the first exception is rethrown inside the inner try, where the
                // catch below reports it as bad data.
                if (fromBase != 10) {
                    throw nfe;
                }
                double inputDouble = Double.parseDouble(trimInput);
                // Floor then cast: "12.7" gives 12 and "1e3" gives 1000, while a value above
                // Long.MAX_VALUE, such as "3e19", saturates at 9223372036854775807 under Java's
                // narrowing rules.
                inputValue = (long) Math.floor(inputDouble);
            } catch (NumberFormatException nfe2) {
                // The message reported comes from the first, unsigned parse, not from the double
                // parse.
                handleBadData(nfe.getMessage());
                return null;
            }
        }

        // The parsed bits are printed as unsigned in the target base, so "255" from base 10 to
        // base 16 gives "ff".
        return asUnsignedLongString(inputValue, toBase.intValue());
    }

    /**
     * Rounds half away from zero at the given number of places: 1.25 with 1 place gives 12.5, then
     * 13, then 1.3, and -1.25 gives -1.3.
     */
    @ODPSFunction
    public Double ROUND(@NullPropagation Double n, @NullPropagation Long decimalPlaces) {
        if (n == null || decimalPlaces == null) {
            return null;
        }
        if (Double.isNaN(n) || Double.isInfinite(n)) {
            return n;
        }
        if (decimalPlaces > 0) {
            Double powRes = Math.pow(10, decimalPlaces);
            // 10 to more than 308 places overflows a double, and the input is returned unchanged.
            if (Double.isInfinite(powRes)) {
                return n;
            }
            n = n * powRes;
            if (n > 0) {
                n = Math.floor(n + 0.5);
            } else if (n > -0.5) {
                n = 0.0;
            } else {
                n = Math.ceil(n - 0.5);
            }
            return n / powRes;
        }
        // Zero or negative places round to a power of ten: 0 places divides by 1, and 1234.0 with
        // -2 places gives 12.34, then 12, then 1200.
        Double powRes = Math.pow(10, -decimalPlaces);
        // Below -308 places the divisor overflows and every finite input rounds to 0.0.
        if (Double.isInfinite(powRes)) {
            return 0.0D;
        }
        n = n / powRes;
        if (n > 0) {
            n = Math.floor(n + 0.5);
            return n * powRes;
        } else if (n > -0.5) {
            n = 0.0;
        } else {
            n = Math.ceil(n - 0.5);
        }
        return n * powRes;

    }

    @ODPSFunction
    public Double ROUND(@NullPropagation Double n) {
        if (n == null) {
            return null;
        } else {
            // Half away from zero: 2.5 gives 3.0 and -2.5 gives -3.0.
            return n < 0 ? Math.ceil(n - 0.5) : Math.floor(n + 0.5);
        }
    }

}
