/*
 * Parses interval literals into IntervalYearMonth and IntervalDayTime values and builds them from
 * single counts. Year-month text is split by hand at the dash after an optional leading minus.
 * Day-time text is matched against a pattern and its parts are range-checked. Both parsers fold
 * every part into one signed total. Seconds with a fraction go through ofTotalSeconds(String),
 * which the day-time and minute-second parsers reuse.
 */
package com.aliyun.odps.compiler.util;

import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Create interval type from a string.
 */
public class IntervalFactory {
    private static final int MONTHS_PER_YEAR = 12;
    private static final int MAX_YEARS = 9999;

    /**
     * Accepts [-]Y-M with years 0 to 9999 and months 0 to 11, so "-1-6" gives -(1*12+6) = -18
     * months; the minimum length of 3 covers the shortest form, such as "1-2".
     */
    public static IntervalYearMonth parseIntervalIntervalYearMonth(String s) {

        s = s.trim();
        if (s.length() < 3) {
            throw new IllegalArgumentException(s);
        }

        int sign = 1;
        if (s.charAt(0) == '-') {
            sign = -1;
        }

        // Skipping a leading minus keeps the year search from stopping on the sign itself.
        int yearStart = sign > 0 ? 0 : 1;
        int yearEnd = s.indexOf('-', yearStart);
        if (yearEnd < 0) {
            throw new IllegalArgumentException(s);
        }

        String yearPart = s.substring(yearStart, yearEnd);
        int years = 0;

        try {
            years = Integer.parseInt(yearPart);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(s);
        }

        if (years < 0 || years > MAX_YEARS) {
            throw new IllegalArgumentException(s);
        }

        int monthStart = yearEnd + 1;
        String monthPart = s.substring(monthStart);
        int months = 0;

        try {
            months = Integer.parseInt(monthPart);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(s);
        }

        if (months < 0 || months >= MONTHS_PER_YEAR) {
            throw new IllegalArgumentException(s);
        }

        int totalMonths = sign * (years * MONTHS_PER_YEAR + months);
        return new IntervalYearMonth(totalMonths);
    }

    /**
     * Optional sign, an optional day count followed by a space, then hours, and optionally
     * :minutes and :seconds with a fraction; a lone number is read as hours.
     */
    static final Pattern INTERVAL_DAY_TIME_PATTERN = Pattern.compile("([+|-])?((\\d+) )?(\\d+)(:(\\d+)(:((\\d+)(\\.(\\d+))?))?)?");

    public static IntervalDayTime parseIntervalDayTime(String s) {
        Matcher matcher = INTERVAL_DAY_TIME_PATTERN.matcher(s);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(s);
        }

        int sign = 1;
        String group = matcher.group(1);
        if (group != null) {
            if (group.equals("-")) {
                sign = -1;
            }
        }

        int days = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        if (days < 0) {
            throw new IllegalArgumentException(s);
        }


        // The pattern makes hours mandatory, so group 4 is never null; hours must be 0 to 23 and
        // minutes 0 to 59.
        int hours = Integer.parseInt(matcher.group(4));
        if (hours < 0 || hours >= TimeUnit.DAYS.toHours(1)) {
            throw new IllegalArgumentException(s);
        }

        int minutes = matcher.group(6) == null ? 0 : Integer.parseInt(matcher.group(6));
        if (minutes < 0 || minutes >= TimeUnit.HOURS.toMinutes(1)) {
            throw new IllegalArgumentException(s);
        }

        String secondsStr = matcher.group(8) == null ? "0" : matcher.group(8);
        IntervalDayTime secondsPart = ofTotalSeconds(secondsStr);
        // For "1 02:03:04.5" this is 86400 + 7200 + 180 + 4 = 93784 seconds and 500000000 nanos;
        // the sign is applied to both parts so a negative interval keeps them in agreement.
        long totalSeconds = sign * (TimeUnit.DAYS.toSeconds(days) + TimeUnit.HOURS.toSeconds(hours)
                + TimeUnit.MINUTES.toSeconds(minutes) + secondsPart.getTotalSeconds());
        return new IntervalDayTime(totalSeconds, sign * secondsPart.getNanos());
    }

    /**
     * Parses M:S[.fraction] with minutes below 60, so "5:30.25" gives 5*60 + 30 = 330 seconds and
     * 250000000 nanos.
     */
    public static IntervalDayTime parseIntervalMinuteSeconds(String s) {
        String[] split = s.split(":");
        if (split.length != 2) {
            throw new IllegalArgumentException(s);
        }

        int sign = 1;
        int minutes = Integer.parseInt(split[0]);
        // A leading minus on the minutes sets the sign of the whole value; "-0:30" parses as
        // negative thirty seconds.
        if (minutes < 0 || split[0].startsWith("-")) {
            sign = -1;
            minutes = -minutes;
        }

        if (minutes >= TimeUnit.HOURS.toMinutes(1)) {
            throw new IllegalArgumentException(s);
        }

        IntervalDayTime secondsPart = ofTotalSeconds(split[1]);
        long totalSeconds = sign * (TimeUnit.MINUTES.toSeconds(minutes) + secondsPart.getTotalSeconds());
        return new IntervalDayTime(totalSeconds, sign * secondsPart.getNanos());
    }

    /**
     * Splits at the first dot into whole seconds and a fraction of at most nine digits, then
     * scales the fraction to nanoseconds: "1.25" has fraction 25 and 9 - 2 = 7 multiplications by
     * ten, giving 250000000.
     */
    public static IntervalDayTime ofTotalSeconds(String s) {
        int nanoPoint = s.indexOf('.');
        long seconds;
        int nanos;
        if (nanoPoint >= 0) {
            seconds = Long.parseLong(s.substring(0, nanoPoint));
            String nanoStr = s.substring(nanoPoint + 1);

            // More than nine fraction digits would be finer than a nanosecond, so they are
            // rejected rather than truncated.
            if (nanoStr.length() > 9) {
                throw new IllegalArgumentException(s);
            } else {
                nanos = Integer.parseInt(nanoStr);

                // scale the fraction up to nine digits
                int nanoMul = 9 - nanoStr.length();
                if (nanoMul > 0) {
                    for (int i = 0; i < nanoMul; i++) {
                        nanos *= 10;
                    }
                }
            }
        } else {
            seconds = Long.parseLong(s);
            nanos = 0;
        }

        return new IntervalDayTime(seconds, nanos);
    }

    /**
     * These builders convert a single count to whole seconds with no nanosecond part.
     */
    public static IntervalDayTime ofDays(int days) {
        return new IntervalDayTime(TimeUnit.DAYS.toSeconds(days), 0);
    }

    public static IntervalDayTime ofTotalHours(int hours) {
        return new IntervalDayTime(TimeUnit.HOURS.toSeconds(hours), 0);
    }

    public static IntervalDayTime ofTotalMinutes(int minutes) {
        return new IntervalDayTime(TimeUnit.MINUTES.toSeconds(minutes), 0);
    }

    public static IntervalDayTime ofTotalSeconds(long seconds) {
        return new IntervalDayTime(TimeUnit.SECONDS.toSeconds(seconds), 0);
    }

    public static IntervalDayTime ofTotalNanos(long nanos) {
        return new IntervalDayTime(TimeUnit.NANOSECONDS.toSeconds(nanos), 0);
    }

    public static IntervalYearMonth ofTotalMonths(int months) {
        return new IntervalYearMonth(months);
    }

    public static IntervalYearMonth ofYears(int year) {
        return new IntervalYearMonth(year, 0);
    }
}
