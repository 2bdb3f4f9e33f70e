// Stand-in for the compute-service SDK's tinyint Writable (outside code): written as one byte.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ByteWritable implements Writable, Comparable<ByteWritable> {

  private byte value;

  public ByteWritable() {
  }

  public ByteWritable(byte value) {
    this.value = value;
  }

  public byte get() {
    return value;
  }

  public void set(byte value) {
    this.value = value;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeByte(value);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    value = in.readByte();
  }

  @Override
  public int compareTo(ByteWritable o) {
    return Byte.compare(value, o.value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ByteWritable && Byte.compare(value, ((ByteWritable) o).value) == 0;
  }

  @Override
  public int hashCode() {
    return Byte.hashCode(value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
