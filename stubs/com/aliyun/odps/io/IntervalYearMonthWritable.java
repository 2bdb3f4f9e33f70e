// Stand-in for the compute-service SDK's year-month interval Writable (outside code): the month
// count, written as four bytes, big-endian.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import com.aliyun.odps.data.IntervalYearMonth;

public class IntervalYearMonthWritable implements Writable, Comparable<IntervalYearMonthWritable> {

  private int totalMonths;

  public IntervalYearMonthWritable() {
  }

  public IntervalYearMonthWritable(int totalMonths) {
    this.totalMonths = totalMonths;
  }

  public void set(int totalMonths) {
    this.totalMonths = totalMonths;
  }

  public IntervalYearMonth get() {
    return new IntervalYearMonth(totalMonths);
  }

  public int getTotalMonths() {
    return totalMonths;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeInt(totalMonths);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    totalMonths = in.readInt();
  }

  @Override
  public int compareTo(IntervalYearMonthWritable o) {
    return Integer.compare(totalMonths, o.totalMonths);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof IntervalYearMonthWritable && totalMonths == ((IntervalYearMonthWritable) o).totalMonths;
  }

  @Override
  public int hashCode() {
    return totalMonths;
  }

  @Override
  public String toString() {
    return get().toString();
  }
}
