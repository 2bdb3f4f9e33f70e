/*
 * A point on a microsecond timeline taken from System.nanoTime, meaningful only next to other
 * points from the same JVM. add and sub shift it in place by an IntervalTime. eclapsedUsec
 * measures the gap between two points.
 */
package com.aliyun.nuwa;

public class MonotonicTime implements Comparable {

    private long mUsec;  // 时间戳 微秒

    /**
     * 返回当前的单调时间
     */
    static public MonotonicTime getCurrentMonotonicTime() {
        // nanoTime has an arbitrary origin, so only differences between readings mean anything.
        // Dividing by 1000 truncates toward zero.
        long hrt = System.nanoTime();    // can be negative
        return new MonotonicTime(hrt / NuwaTimeUnit.kNsecPerUsec);
    }

    static public IntervalTime eclapsedUsec(MonotonicTime tick1, MonotonicTime tick2) {
        // Returns tick1 minus tick2, so pass the later point first to get a positive span. For
        // example, 5000 and 2000 give 3000 usec.
        return new IntervalTime(tick1.getmUsec() - tick2.getmUsec());
    }


    // Construct a monotonic time with usecs = 0
    public MonotonicTime() {
        mUsec = 0;
    }

    public MonotonicTime(long usecs) {
        mUsec = usecs;
    }

    public MonotonicTime(MonotonicTime now) {
        mUsec = now.getmUsec();
    }

    public long getmUsec() {
        return mUsec;
    }


    @Override
    public boolean equals(Object obj) {
        // A null argument throws NullPointerException, and a non-MonotonicTime argument throws
        // ClassCastException.
        MonotonicTime another = (MonotonicTime) obj;
        return another.getmUsec() == this.getmUsec();
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits, the same way Long.hashCode does, so equal
        // times hash alike.
        return (int) (mUsec ^ (mUsec >>> 32));
    }

    @Override
    public int compareTo(Object o) {
        MonotonicTime another = (MonotonicTime) o;
        // Gives -1, 0 or 1 from the sign of the difference.
        return Long.signum(getmUsec() - another.getmUsec());
    }

    public long toSec() {
        return getmUsec() / NuwaTimeUnit.kUsecPerSec;
    }

    public long toMsec() {
        return getmUsec() / NuwaTimeUnit.kUsecPerMsec;
    }

    @Override
    public String toString() {
        return String.valueOf(mUsec);
    }


    public MonotonicTime add(IntervalTime timeout) {
        // Changes this object and returns it. To keep the original, for example when building a
        // deadline from now, copy it first with the MonotonicTime(MonotonicTime) constructor.
        mUsec += timeout.toUsec();
        return this;
    }

    public MonotonicTime sub(IntervalTime timeout) {
        mUsec -= timeout.toUsec();
        return this;
    }

    /**
     * Prints the elapsed microseconds between two back-to-back readings, then the second reading
     * in seconds.
     */
    public static void main(String[] argvs) {
        MonotonicTime time1 = getCurrentMonotonicTime();
        MonotonicTime time2 = getCurrentMonotonicTime();
        System.out.println(eclapsedUsec(time2, time1).toUsec());
        System.out.println(time2.toSec());
    }

}
