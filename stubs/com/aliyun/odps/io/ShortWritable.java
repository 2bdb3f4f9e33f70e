// Stand-in for the compute-service SDK's smallint Writable (outside code): written as two bytes, big-endian.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ShortWritable implements Writable, Comparable<ShortWritable> {

  private short value;

  public ShortWritable() {
  }

  public ShortWritable(short value) {
    this.value = value;
  }

  public short get() {
    return value;
  }

  public void set(short value) {
    this.value = value;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeShort(value);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    value = in.readShort();
  }

  @Override
  public int compareTo(ShortWritable o) {
    return Short.compare(value, o.value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ShortWritable && Short.compare(value, ((ShortWritable) o).value) == 0;
  }

  @Override
  public int hashCode() {
    return Short.hashCode(value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
