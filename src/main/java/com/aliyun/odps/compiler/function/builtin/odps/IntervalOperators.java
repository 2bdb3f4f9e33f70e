/*
 * Implements arithmetic between dates, timestamps, day counts and the two interval types as
 * overloaded NEG, ADD and SUBTRACT methods, and each of them returns null when any argument is
 * null. The reversed-argument ADD overloads delegate to their counterparts, and several SUBTRACT
 * overloads reduce to ADD with a negated operand or to the Timestamp difference. Date results are
 * rebuilt as UTC midnight through toDate. A Date combined with a day-time interval or a Timestamp
 * is first shifted to project-zone midnight by getZonedInstant. Overloads that reach
 * getProjectTimeZone, directly or through another overload, are instance methods.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public class IntervalOperators extends BuiltInFunctionProvider {

    /**
     * Both the seconds and the nanoseconds are negated, so 5 s and 200,000,000 ns are passed to
     * the constructor as -5 s and -200,000,000 ns.
     */
    public static IntervalDayTime NEG (
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) IntervalDayTime interval) {
        if (interval == null) {
            return null;
        }
        return new IntervalDayTime(-interval.getTotalSeconds(), - interval.getNanos());
    }

    public static IntervalYearMonth NEG (
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) IntervalYearMonth interval) {
        if (interval == null) {
            return null;
        }
        return new IntervalYearMonth(- interval.getTotalMonths());
    }

    public static IntervalYearMonth ADD (
            @NullPropagation IntervalYearMonth left,
            @NullPropagation IntervalYearMonth right
    ) {
        if (left == null || right == null) {
            return null;
        }
        // If the IntervalYearMonth constructor rejects the summed month count with
        // IllegalArgumentException, the result is null rather than an error.
        try {
            return new IntervalYearMonth(
                    left.getTotalMonths() + right.getTotalMonths());
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    private static ZoneId UTC_ZONE_ID = BuiltInDateTimeFunctionProvider.UTC_TIMEZONE.toZoneId();

    private static Date toDate(LocalDate ld) {
        // Returns the epoch seconds of UTC midnight times 1000, so a LocalDate one day after the
        // epoch gives 86,400,000 ms.
        return new Date(ld.atStartOfDay(UTC_ZONE_ID).toEpochSecond() * 1000);
    }

    public static Date ADD (
            @NullPropagation Date d,
            @NullPropagation IntervalYearMonth i
    ) {
        if (d == null || i == null) {
            return null;
        }

        // The month shift is done on LocalDate, so adding one month to day 31 clamps to the last
        // day of a shorter month instead of rolling over.
        LocalDate ld = d.toLocalDate();
        ld = ld.plusMonths(i.getTotalMonths());
        d = toDate(ld);
        return d;
    }

    public static Date ADD (
            @NullPropagation IntervalYearMonth i,
            @NullPropagation Date d
    ) {
        return ADD(d, i);
    }

    public Timestamp ADD (
            @NullPropagation Date d,
            @NullPropagation IntervalDayTime i
    ) {
        if (d == null || i == null) {
            return null;
        }

        // The interval is added on the instant timeline after the Date is placed at project-zone
        // midnight, which makes this an elapsed-time shift rather than a calendar one.
        Instant instant = getZonedInstant(d);
        instant = instant.plusSeconds(i.getTotalSeconds()).plusNanos(i.getNanos());
        Timestamp t = Timestamp.from(instant);

        return t;
    }

    public Timestamp ADD (
            @NullPropagation IntervalDayTime i,
            @NullPropagation Date t
    ) {
        return ADD(t, i);
    }

    public static Date ADD (
            @NullPropagation Date d,
            @NullPropagation Long days
    ) {
        if (d == null || days == null) {
            return null;
        }
        return toDate(d.toLocalDate().plusDays(days));
    }

    public static Date ADD (
            @NullPropagation Long days,
            @NullPropagation Date d
    ) {
        return ADD(d, days);
    }

    public static Date SUBTRACT (
            @NullPropagation Date d,
            @NullPropagation Long days
    ) {
        if (d == null || days == null) {
            return null;
        }

        // The null check must come first because -days unboxes days and would throw on null.
        return ADD(d, -days);
    }

    public static IntervalDayTime ADD (
            @NullPropagation IntervalDayTime left,
            @NullPropagation IntervalDayTime right
    ) {
        if (left == null || right == null) {
            return null;
        }
        return new IntervalDayTime(left.getTotalSeconds() + right.getTotalSeconds(),
                left.getNanos() + right.getNanos());
    }

    public Timestamp ADD (
            @NullPropagation Timestamp t,
            @NullPropagation IntervalYearMonth i
    ) {
        if (t == null || i == null) {
            return null;
        }
        // Months are added to a ZonedDateTime in the project zone, so the month and day-of-month
        // follow that zone's local calendar before the value is turned back into an instant.
        return Timestamp.from(t.toInstant()
                .atZone(this.getProjectTimeZone().toZoneId())
                .plusMonths(i.getTotalMonths())
                .toInstant());
    }

    public Timestamp ADD (
            @NullPropagation IntervalYearMonth i,
            @NullPropagation Timestamp t
    ) {
        return ADD(t, i);
    }

    public static Timestamp ADD (
            @NullPropagation Timestamp t,
            @NullPropagation IntervalDayTime i
    ) {
        if (t == null || i == null) {
            return null;
        }

        Instant instant = t.toInstant();
        instant = instant.plusSeconds(i.getTotalSeconds()).plusNanos(i.getNanos());
        t = Timestamp.from(instant);

        return t;
    }

    public static Timestamp ADD (
            @NullPropagation IntervalDayTime i,
            @NullPropagation Timestamp d
    ) {
        return ADD(d, i);
    }

    public static IntervalDayTime SUBTRACT (
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Date left,
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Date right
    ) {
        if (left == null || right == null) {
            return null;
        }
        // The casts to java.util.Date pick which TO_TIMESTAMP overload runs, and the answer is the
        // Timestamp difference left minus right.
        return SUBTRACT(BuiltInDateTimeConverters.TO_TIMESTAMP((java.util.Date) left),
                BuiltInDateTimeConverters.TO_TIMESTAMP((java.util.Date) right));
    }

    public static Date SUBTRACT (
            @NullPropagation Date d,
            @NullPropagation IntervalYearMonth i
    ) {
        if (d == null || i == null) {
            return null;
        }

        LocalDate ld = d.toLocalDate();
        ld = ld.minusMonths(i.getTotalMonths());
        d = toDate(ld);
        return d;
    }

    public Timestamp SUBTRACT (
            @NullPropagation Date d,
            @NullPropagation IntervalDayTime i
    ) {
        if (d == null || i == null) {
            return null;
        }

        Instant instant = getZonedInstant(d);
        instant = instant.minusSeconds(i.getTotalSeconds()).minusNanos(i.getNanos());
        Timestamp t = Timestamp.from(instant);

        return t;
    }

    // convert d to timestamp in project default timezone
    private Instant getZonedInstant(Date d) {
        // Subtracts the offset that the project zone reports at d's instant from d's millis. With
        // a +8 h offset, UTC midnight becomes 16:00 UTC of the previous day, which is midnight in
        // that zone.
        Timestamp convertedTs = new Timestamp(d.getTime() - getProjectTimeZone().getOffset(d.getTime()));
        return convertedTs.toInstant();
    }

    public static IntervalDayTime SUBTRACT (
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Timestamp left,
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Timestamp right
    ) {
        if (left == null || right == null) {
            return null;
        }
        // Duration.between(right, left) is left minus right. getSeconds floors and getNano stays
        // between 0 and 999,999,999, so -1.5 s becomes -2 s plus 500,000,000 ns.
        Duration d = Duration.between(right.toInstant(), left.toInstant());
        return new IntervalDayTime(d.getSeconds(), d.getNano());
    }

    public static Timestamp SUBTRACT (
            @NullPropagation Timestamp t,
            @NullPropagation IntervalDayTime i
    ) {
        if (t == null || i == null) {
            return null;
        }

        Instant instant = t.toInstant();
        instant = instant.minusSeconds(i.getTotalSeconds()).minusNanos(i.getNanos());
        t = Timestamp.from(instant);

        return t;
    }

    public Timestamp SUBTRACT (
            @NullPropagation Timestamp t,
            @NullPropagation IntervalYearMonth i
    ) {
        if (t == null || i == null) {
            return null;
        }
        return ADD(t, NEG(i));
    }

    public IntervalDayTime SUBTRACT (
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Date d,
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Timestamp t
    ) {
        if (d == null || t == null) {
            return null;
        }
        // The Date is placed at project-zone midnight before the same left-minus-right split into
        // seconds and nanos.
        Duration duration = Duration.between(t.toInstant(), getZonedInstant(d));
        return new IntervalDayTime(duration.getSeconds(), duration.getNano());
    }

    public IntervalDayTime SUBTRACT (
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Timestamp t,
            @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Date d
    ) {
        if (d == null || t == null) {
            return null;
        }
        Duration duration = Duration.between(getZonedInstant(d), t.toInstant());
        return new IntervalDayTime(duration.getSeconds(), duration.getNano());
    }

    public static IntervalYearMonth SUBTRACT(
            @NullPropagation IntervalYearMonth left,
            @NullPropagation IntervalYearMonth right
    ) {
        if (left == null || right == null) {
            return null;
        }
        // Because subtraction goes through ADD, a month count that the constructor rejects also
        // yields null here.
        return ADD(left, NEG(right));
    }

    public static IntervalDayTime SUBTRACT (
            @NullPropagation IntervalDayTime left,
            @NullPropagation IntervalDayTime right
    ) {
        if (left == null || right == null) {
            return null;
        }
        // Both parts of right are negated and then added, so 3 s 100 ns minus 1 s 300 ns passes 2
        // s and -200 ns to the constructor.
        return ADD(left, NEG(right));
    }
}
