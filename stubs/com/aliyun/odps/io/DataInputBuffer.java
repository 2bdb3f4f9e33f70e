// Stand-in for the compute-service SDK's reusable DataInput over a byte range (outside code).
package com.aliyun.odps.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class DataInputBuffer extends DataInputStream {

  private static final class Buffer extends ByteArrayInputStream {
    Buffer() {
      super(new byte[0]);
    }

    void reset(byte[] input, int start, int length) {
      this.buf = input;
      this.pos = start;
      this.mark = start;
      this.count = start + length;
    }

    int position() {
      return pos;
    }
  }

  private final Buffer buffer;

  public DataInputBuffer() {
    this(new Buffer());
  }

  private DataInputBuffer(Buffer buffer) {
    super(buffer);
    this.buffer = buffer;
  }

  /** Reads length bytes of input starting at start from now on. */
  public void reset(byte[] input, int start, int length) {
    buffer.reset(input, start, length);
  }

  public int getPosition() {
    return buffer.position();
  }
}
