// Stand-in for the compute-service SDK's timestamp Writable (outside code): seconds since the
// epoch and nanoseconds, written as eight then four bytes, big-endian.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.Timestamp;

public class TimestampWritable implements Writable, Comparable<TimestampWritable> {

  private long seconds;
  private int nanos;

  public TimestampWritable() {
  }

  public TimestampWritable(long seconds, int nanos) {
    set(seconds, nanos);
  }

  public void set(long seconds, int nanos) {
    this.seconds = seconds;
    this.nanos = nanos;
  }

  public long getTotalSeconds() {
    return seconds;
  }

  public int getNanos() {
    return nanos;
  }

  public Timestamp getTimestamp() {
    Timestamp ts = new Timestamp(seconds * 1000L);
    ts.setNanos(nanos);
    return ts;
  }

  public void setTimestamp(Timestamp ts) {
    set(Math.floorDiv(ts.getTime(), 1000L), ts.getNanos());
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeLong(seconds);
    out.writeInt(nanos);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    seconds = in.readLong();
    nanos = in.readInt();
  }

  @Override
  public int compareTo(TimestampWritable o) {
    int c = Long.compare(seconds, o.seconds);
    return c != 0 ? c : Integer.compare(nanos, o.nanos);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TimestampWritable && compareTo((TimestampWritable) o) == 0;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(seconds) * 31 + nanos;
  }

  @Override
  public String toString() {
    return getTimestamp().toString();
  }
}
