// Stand-in for the compute-service SDK's string Writable (outside code): UTF-8 bytes in a backing
// array that may be longer than the text; written as a four-byte big-endian length then the bytes,
// the same layout readFields(ByteBuffer) reads.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Text implements Writable, Comparable<Text> {

  private static final byte[] EMPTY = new byte[0];

  private byte[] bytes = EMPTY;
  private int length;

  public Text() {
  }

  public Text(String s) {
    set(s);
  }

  public Text(byte[] utf8) {
    set(utf8);
  }

  public byte[] getBytes() {
    return bytes;
  }

  public int getLength() {
    return length;
  }

  public void set(String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    bytes = b;
    length = b.length;
  }

  public void set(byte[] utf8) {
    set(utf8, 0, utf8.length);
  }

  public void set(byte[] utf8, int start, int len) {
    ensureCapacity(len);
    System.arraycopy(utf8, start, bytes, 0, len);
    length = len;
  }

  private void ensureCapacity(int len) {
    if (bytes.length < len) {
      bytes = new byte[len];
    }
  }

  /** Reads a four-byte length, then that many bytes, from the buffer's position. */
  public void readFields(ByteBuffer buf) {
    int len = buf.getInt();
    ensureCapacity(len);
    buf.get(bytes, 0, len);
    length = len;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeInt(length);
    out.write(bytes, 0, length);
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    int len = in.readInt();
    ensureCapacity(len);
    in.readFully(bytes, 0, len);
    length = len;
  }

  /** Compares the text's bytes (unsigned) with len bytes of other starting at start. */
  public int compareTo(byte[] other, int start, int len) {
    return Arrays.compareUnsigned(bytes, 0, length, other, start, start + len);
  }

  @Override
  public int compareTo(Text o) {
    return compareTo(o.bytes, 0, o.length);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Text && compareTo((Text) o) == 0;
  }

  @Override
  public int hashCode() {
    int h = 1;
    for (int i = 0; i < length; i++) {
      h = 31 * h + bytes[i];
    }
    return h;
  }

  @Override
  public String toString() {
    return new String(bytes, 0, length, StandardCharsets.UTF_8);
  }
}
