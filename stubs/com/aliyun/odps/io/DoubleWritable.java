// Stand-in for the compute-service SDK's double Writable (outside code): written as the eight IEEE-754 bytes, big-endian.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DoubleWritable implements Writable, Comparable<DoubleWritable> {

  private double value;

  public DoubleWritable() {
  }

  public DoubleWritable(double value) {
    this.value = value;
  }

  public double get() {
    return value;
  }

  public void set(double value) {
    this.value = value;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeDouble(value);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    value = in.readDouble();
  }

  @Override
  public int compareTo(DoubleWritable o) {
    return Double.compare(value, o.value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DoubleWritable && Double.compare(value, ((DoubleWritable) o).value) == 0;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
