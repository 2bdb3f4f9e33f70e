package com.alibaba.dt.adex.common.core.simple;

import org.apache.commons.lang3.StringUtils;

/**
 * 日期加密（1990-**-**)
 */
public class DateEncrypt {

    /**
     * Keeps the first four characters (the year) and replaces every later digit with '*', so the
     * separators stay: "1990-05-17" gives "1990-**-**" and "19900517" gives "1990****". Null and
     * blank values are returned as they are.
     */
    public static String encrypt(String date) {
        if (StringUtils.isBlank(date)) {
            return date;
        }
        date = date.trim();
        // Four characters or fewer are returned unmasked.
        if (date.length() <= 4) {
            return date;
        }
        // Only digits are masked, so letters and separators after the year stay.
        return date.substring(0, 4) + date.substring(4).replaceAll("[0-9]", "*");
    }
}
