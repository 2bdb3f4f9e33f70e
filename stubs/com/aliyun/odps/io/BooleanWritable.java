// Stand-in for the compute-service SDK's boolean Writable (outside code): written as one byte (1 = true).
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BooleanWritable implements Writable, Comparable<BooleanWritable> {

  private boolean value;

  public BooleanWritable() {
  }

  public BooleanWritable(boolean value) {
    this.value = value;
  }

  public boolean get() {
    return value;
  }

  public void set(boolean value) {
    this.value = value;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeBoolean(value);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    value = in.readBoolean();
  }

  @Override
  public int compareTo(BooleanWritable o) {
    return Boolean.compare(value, o.value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BooleanWritable && Boolean.compare(value, ((BooleanWritable) o).value) == 0;
  }

  @Override
  public int hashCode() {
    return Boolean.hashCode(value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
