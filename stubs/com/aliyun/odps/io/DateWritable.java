// Stand-in for the compute-service SDK's date Writable (outside code): milliseconds since the
// epoch, written as eight bytes, big-endian.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.Date;

public class DateWritable implements Writable, Comparable<DateWritable> {

  private long value;

  public DateWritable() {
  }

  public DateWritable(long millis) {
    this.value = millis;
  }

  public long get() {
    return value;
  }

  public void set(long millis) {
    this.value = millis;
  }

  public Date getDate() {
    return new Date(value);
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeLong(value);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    value = in.readLong();
  }

  @Override
  public int compareTo(DateWritable o) {
    return Long.compare(value, o.value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DateWritable && value == ((DateWritable) o).value;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(value);
  }

  @Override
  public String toString() {
    return getDate().toString();
  }
}
