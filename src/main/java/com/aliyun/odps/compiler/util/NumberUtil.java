/*
 * Parses integer strings, returning null instead of throwing when the text, including null, is not
 * a valid integer in the given radix or in decimal.
 */
package com.aliyun.odps.compiler.util;

public class NumberUtil {
    public static Integer tryParseInteger(String str) {
        try {
            return Integer.parseInt(str, 10);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    public static Integer tryParseInteger(String str, int radix) {
        try {
            return Integer.parseInt(str, radix);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private NumberUtil() {
    }
}
