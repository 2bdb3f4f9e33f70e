// Stand-in for the compute-service SDK's day-time interval value (outside code): total seconds
// plus nanoseconds (both carry the sign), printed as "[-]D HH:MM:SS[.fffffffff]".
package com.aliyun.odps.data;

public class IntervalDayTime implements Comparable<IntervalDayTime> {

  private static final long SECONDS_PER_DAY = 86400L;

  private final long totalSeconds;
  private final int nanos;

  public IntervalDayTime(long totalSeconds, int nanos) {
    if (nanos <= -1000000000 || nanos >= 1000000000) {
      throw new IllegalArgumentException("nanos out of range: " + nanos);
    }
    this.totalSeconds = totalSeconds;
    this.nanos = nanos;
  }

  public long getTotalSeconds() {
    return totalSeconds;
  }

  public int getNanos() {
    return nanos;
  }

  public long getDays() {
    return totalSeconds / SECONDS_PER_DAY;
  }

  @Override
  public int compareTo(IntervalDayTime o) {
    int c = Long.compare(totalSeconds, o.totalSeconds);
    return c != 0 ? c : Integer.compare(nanos, o.nanos);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IntervalDayTime && compareTo((IntervalDayTime) o) == 0;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(totalSeconds) * 31 + nanos;
  }

  @Override
  public String toString() {
    boolean negative = totalSeconds < 0 || (totalSeconds == 0 && nanos < 0);
    long secs = Math.abs(totalSeconds);
    int ns = Math.abs(nanos);
    StringBuilder sb = new StringBuilder();
    if (negative) {
      sb.append('-');
    }
    sb.append(secs / SECONDS_PER_DAY).append(' ')
        .append(String.format("%02d:%02d:%02d", (secs % SECONDS_PER_DAY) / 3600, (secs % 3600) / 60, secs % 60));
    if (ns != 0) {
      sb.append('.').append(String.format("%09d", ns));
    }
    return sb.toString();
  }
}
