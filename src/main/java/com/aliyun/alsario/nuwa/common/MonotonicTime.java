/*
 * Wraps a millisecond count taken from System.nanoTime, which does not move with wall-clock
 * changes. The difference between two instances gives elapsed milliseconds. initTime gives the
 * value -1.
 */
package com.aliyun.alsario.nuwa.common;

/**
 * 解决系统时间调整问题
 *
 */
public class MonotonicTime {
    private long monotonicTime; //单调递增时间，便于计算时间跨度，不能比较时间

    public static MonotonicTime now() {
        // Divides nanoseconds by 1,000,000; for example 5,000,000,000 ns becomes 5000 ms.
        return new MonotonicTime(System.nanoTime() / (1000 * 1000));
    }

    public static MonotonicTime initTime() {
        return new MonotonicTime(-1);
    }

    public MonotonicTime(long time) {
        monotonicTime = time;
    }

    public long toMsec() {
        return monotonicTime;
    }

    /**
     * A null argument returns this raw count unchanged. Otherwise the result is this minus the
     * other, which is positive when this instance is later.
     */
    public long diffInMsec(MonotonicTime time) {
       if (time == null) {
          return monotonicTime;
       }
        return monotonicTime - time.monotonicTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj)
            return false;
        if (this == obj)
            return true;
        if (getClass() != obj.getClass())
            return false;

        MonotonicTime other = (MonotonicTime) (obj);
        if (monotonicTime == other.monotonicTime)
            return true;
        return false;
    }

    public String toString() {
        return "MonotonicTime{" +
                "monotonicTime=" + monotonicTime +
                '}';
    }
}
