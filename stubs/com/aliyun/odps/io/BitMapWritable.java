// Stand-in for the compute-service SDK's bit-map Writable (outside code): n bits, written as
// ceil(n/8) bytes, bit i in byte i/8 at position i%8 (least significant first).
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BitMapWritable implements Writable {

  private final int size;
  private final byte[] bits;

  public BitMapWritable(int size) {
    this.size = size;
    this.bits = new byte[(size + 7) / 8];
  }

  public int size() {
    return size;
  }

  public boolean get(int i) {
    check(i);
    return (bits[i >> 3] & (1 << (i & 7))) != 0;
  }

  public void set(int i, boolean value) {
    check(i);
    if (value) {
      bits[i >> 3] |= (byte) (1 << (i & 7));
    } else {
      bits[i >> 3] &= (byte) ~(1 << (i & 7));
    }
  }

  private void check(int i) {
    if (i < 0 || i >= size) {
      throw new IndexOutOfBoundsException("bit " + i + " of " + size);
    }
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.write(bits);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    in.readFully(bits);
  }
}
