// Stand-in for the compute-service SDK's float Writable (outside code): written as the four IEEE-754 bytes, big-endian.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FloatWritable implements Writable, Comparable<FloatWritable> {

  private float value;

  public FloatWritable() {
  }

  public FloatWritable(float value) {
    this.value = value;
  }

  public float get() {
    return value;
  }

  public void set(float value) {
    this.value = value;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeFloat(value);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    value = in.readFloat();
  }

  @Override
  public int compareTo(FloatWritable o) {
    return Float.compare(value, o.value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FloatWritable && Float.compare(value, ((FloatWritable) o).value) == 0;
  }

  @Override
  public int hashCode() {
    return Float.hashCode(value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
