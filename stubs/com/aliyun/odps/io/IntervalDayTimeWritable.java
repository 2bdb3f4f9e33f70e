// Stand-in for the compute-service SDK's day-time interval Writable (outside code): total seconds
// and nanoseconds, written as eight then four bytes, big-endian.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import com.aliyun.odps.data.IntervalDayTime;

public class IntervalDayTimeWritable implements Writable, Comparable<IntervalDayTimeWritable> {

  private long totalSeconds;
  private int nanos;

  public IntervalDayTimeWritable() {
  }

  public IntervalDayTimeWritable(long totalSeconds, int nanos) {
    set(totalSeconds, nanos);
  }

  public void set(long totalSeconds, int nanos) {
    this.totalSeconds = totalSeconds;
    this.nanos = nanos;
  }

  public void set(IntervalDayTime value) {
    set(value.getTotalSeconds(), value.getNanos());
  }

  public IntervalDayTime get() {
    return new IntervalDayTime(totalSeconds, nanos);
  }

  public long getTotalSeconds() {
    return totalSeconds;
  }

  public int getNanos() {
    return nanos;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeLong(totalSeconds);
    out.writeInt(nanos);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    totalSeconds = in.readLong();
    nanos = in.readInt();
  }

  @Override
  public int compareTo(IntervalDayTimeWritable o) {
    return get().compareTo(o.get());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IntervalDayTimeWritable && compareTo((IntervalDayTimeWritable) o) == 0;
  }

  @Override
  public int hashCode() {
    return get().hashCode();
  }

  @Override
  public String toString() {
    return get().toString();
  }
}
