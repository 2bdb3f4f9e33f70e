/*
 * A signed time span stored in microseconds, with factories and readers for milliseconds and
 * seconds. add and sub change the first argument in place, return it, and throw on long overflow.
 * mul and div return a new instance and leave the input as it was.
 */
package com.aliyun.nuwa;

/**
 * 时间间隔
 */
public class IntervalTime implements Comparable {

    /**
     * Microseconds. The value can be negative, for example when MonotonicTime.eclapsedUsec is
     * given its ticks in reverse order.
     */
    private long mUsec;

    public IntervalTime(long usec) {
        mUsec = usec;
    }


    static public IntervalTime fromUsec(long usec) {
        return new IntervalTime(usec);
    }

    static public IntervalTime fromMsec(long msec) {
        // fromMsec(5) stores 5 * 1000 = 5000 microseconds.
        return new IntervalTime(NuwaTimeUnit.kUsecPerMsec * msec);
    }

    public static IntervalTime fromSec(long sec) {
        return new IntervalTime(NuwaTimeUnit.kUsecPerSec * sec);
    }

    public long toUsec() {
        return mUsec;
    }

    public long toMsec() {
        // Integer division truncates toward zero, so 1999 usec gives 1 msec and -1999 usec gives
        // -1 msec.
        return mUsec / NuwaTimeUnit.kUsecPerMsec;
    }

    public long toSec() {
        return mUsec / NuwaTimeUnit.kUsecPerSec;
    }

    @Override
    public int compareTo(Object obj) {
        // An argument that is not an IntervalTime throws ClassCastException.
        IntervalTime another = (IntervalTime) obj;
        return mUsec < another.toUsec() ? -1 : (mUsec == another.toUsec() ? 0 : 1);
    }

    /**
     * An overload that takes IntervalTime only, so a call typed with an Object argument still goes
     * to Object.equals.
     */
    public boolean equals(IntervalTime another) {
        return mUsec == another.toUsec();
    }


    private void add(IntervalTime another) {
        long result = mUsec + another.toUsec();
        // For a sum, a non-negative addend must not lower the value and a negative one must lower
        // it. Example: Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, which is below mUsec, so it
        // throws.
        if ((another.toUsec() >= 0) != (result >= mUsec)) {
            throw new IllegalArgumentException("the arithmetic result of intervals overflows");
        }
        mUsec = result;
    }

    private void sub(IntervalTime another) {
        long result = mUsec - another.toUsec();
        // The result is non-negative exactly when mUsec >= the subtrahend. Example: Long.MIN_VALUE
        // - 1 wraps to Long.MAX_VALUE, which is >= 0 while mUsec < 1, so it throws.
        if ((result >= 0) != (mUsec >= another.toUsec())) {
            throw new IllegalArgumentException("the arithmetic result of intervals overflows");
        }
        mUsec = result;
    }

    /**
     * Returns intervalTime1 itself, changed, so every holder of it sees the new value. On overflow
     * it stays as it was, because mUsec is assigned only after the check passes.
     */
    static public IntervalTime add(IntervalTime intervalTime1, IntervalTime intervalTime2) {
        intervalTime1.add(intervalTime2);
        return intervalTime1;
    }

    static public IntervalTime sub(IntervalTime intervalTime1, IntervalTime intervalTime2) {
        intervalTime1.sub(intervalTime2);
        return intervalTime1;
    }

    static public IntervalTime mul(IntervalTime intervalTime1, double multiplier) {
        // The math runs through double, so counts above 2^53 can lose precision, and the cast
        // truncates: 1001 usec * 0.5 = 500.5, which becomes 500.
        long result = (long) ((double) intervalTime1.toUsec() * multiplier);
        return new IntervalTime(result);
    }

    static public IntervalTime div(IntervalTime intervalTime1, double divisor) {
        // Divisors within 1e-6 of zero, bounds included, throw. So 1e-7 is rejected and 2e-6 is
        // accepted.
        if (divisor <= 1e-6 && divisor >= -1e-6) {
            throw new IllegalArgumentException("");
        }
        long result = (long) ((double) intervalTime1.toUsec() / divisor);
        return new IntervalTime(result);
    }


}
