// Stand-in for the compute-service SDK's binary Writable (outside code): a byte buffer whose
// backing array may be longer than the value; written as a four-byte big-endian length then the bytes.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class BytesWritable implements Writable, Comparable<BytesWritable> {

  private byte[] bytes;
  private int size;

  public BytesWritable() {
    this(new byte[0]);
  }

  public BytesWritable(byte[] bytes) {
    this.bytes = bytes;
    this.size = bytes.length;
  }

  public byte[] getBytes() {
    return bytes;
  }

  public int getLength() {
    return size;
  }

  /** Changes the length; growing keeps the current bytes and grows the backing array by half. */
  public void setSize(int size) {
    if (size > bytes.length) {
      setCapacity(size * 3 / 2);
    }
    this.size = size;
  }

  public int getCapacity() {
    return bytes.length;
  }

  public void setCapacity(int capacity) {
    if (capacity != bytes.length) {
      byte[] b = new byte[capacity];
      System.arraycopy(bytes, 0, b, 0, Math.min(size, capacity));
      bytes = b;
      size = Math.min(size, capacity);
    }
  }

  public void set(byte[] src, int offset, int length) {
    setSize(0);
    setSize(length);
    System.arraycopy(src, offset, bytes, 0, length);
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeInt(size);
    out.write(bytes, 0, size);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    setSize(0);
    setSize(in.readInt());
    in.readFully(bytes, 0, size);
  }

  @Override
  public int compareTo(BytesWritable o) {
    return Arrays.compareUnsigned(bytes, 0, size, o.bytes, 0, o.size);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BytesWritable && compareTo((BytesWritable) o) == 0;
  }

  @Override
  public int hashCode() {
    int h = 1;
    for (int i = 0; i < size; i++) {
      h = 31 * h + bytes[i];
    }
    return h;
  }
}
