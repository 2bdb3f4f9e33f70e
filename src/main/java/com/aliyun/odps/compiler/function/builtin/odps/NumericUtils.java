/*
 * Parses decimal text into Long, Integer, Short or Byte, with optional trimming and two modes.
 * Strict mode validates the whole string with check first, and prefix mode keeps the leading sign
 * and digits and drops the rest. Every entry point goes through parseInner and tryRecognizeDigits.
 * The narrower types throw NumberFormatException when the value is out of range, and null input
 * gives null.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

public class NumericUtils {
    /**
     * Accepts an optional sign, then digits, then at most one '.' followed only by digits. Digits
     * may be absent on either side, so "-", "." and "12." pass, while "1.2.3" and "1e3" fail.
     */
    private static boolean check(String data) {
        if (data.length() <= 0) {
            return false;
        }
        char chars[] = data.toCharArray();
        int dotIndex = 0;
        if (chars[dotIndex] == '-' || chars[dotIndex] == '+') {
            dotIndex++;
        }

        for (;
             dotIndex < data.length() && chars[dotIndex] >= '0' && chars[dotIndex] <= '9';
             dotIndex++) {
        }

        if (dotIndex < data.length() && chars[dotIndex] == '.') {
            dotIndex++;
        } else if (dotIndex < data.length()) {
            return false;
        }

        int i;
        for (i = dotIndex; i < data.length() && chars[i] >= '0' && chars[i] <= '9'; i++) {
        }
        if (i < data.length()) {
            return false;
        }
        return true;
    }

    /**
     * Stops at the first non-digit, so "1.5" reads as 1 and "42abc" as 42. An empty string or a
     * lone sign gives null, but "x" or "+x" leaves "" or "+" for Long.parseLong, which throws, as
     * it does for digit runs beyond the long range.
     */
    private static Long tryRecognizeDigits(String src) {
        if (src.length() == 0 || (src.length() == 1 && (src.charAt(0) == '-' || src.charAt(0) == '+'))) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length());
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if (i == 0 && (c == '-' || c == '+')) {
                sb.append(c);
                continue;
            } else if (c < '0' || c > '9') {
                break;
            } else {
                sb.append(c);
            }
        }
        return Long.parseLong(sb.toString());
    }

    private static Long parseInner(String src, boolean supportTrim, boolean tryParsePrefix) {
        if (src == null) {
            return null;
        }
        try {
            if (supportTrim) {
                src = src.trim();
            }
            // In strict mode trailing text is an error, not dropped. An empty string, also after
            // trimming, throws here, whereas prefix mode returns null for it.
            if (!tryParsePrefix) {
                if (!check(src)) {
                    throw new NumberFormatException();
                }
            }
            return tryRecognizeDigits(src);
        } catch (NumberFormatException nfe) {
            throw nfe;
        }
    }

    public static Long parseLong(String src, boolean supportTrim, boolean tryParsePrefix) {
        return parseInner(src, supportTrim, tryParsePrefix);
    }

    public static Integer parseInt(String src, boolean supportTrim, boolean tryParsePrefix) {
        Long raw = parseInner(src, supportTrim, tryParsePrefix);
        if (raw == null) {
            return null;
        }

        // The range is tested on the long value, so 3,000,000,000 throws instead of wrapping to a
        // negative int.
        if (raw > Integer.MAX_VALUE || raw < Integer.MIN_VALUE) {
            throw new NumberFormatException();
        }
        return raw.intValue();
    }

    static Short parseSmallInt(String src, boolean supportTrim, boolean tryParsePrefix) {
        Long raw = parseInner(src, supportTrim, tryParsePrefix);
        if (raw == null) {
            return null;
        }

        if (raw > Short.MAX_VALUE || raw < Short.MIN_VALUE) {
            throw new NumberFormatException();
        }
        return raw.shortValue();
    }

    static Byte parseTinyInt(String src, boolean supportTrim, boolean tryParsePrefix) {
        Long raw = parseInner(src, supportTrim, tryParsePrefix);
        if (raw == null) {
            return null;
        }

        if (raw > Byte.MAX_VALUE || raw < Byte.MIN_VALUE) {
            throw new NumberFormatException();
        }
        return raw.byteValue();
    }
}
