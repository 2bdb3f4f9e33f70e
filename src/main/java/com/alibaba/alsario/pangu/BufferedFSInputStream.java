/*
 * Puts a byte buffer in front of a PanguInputStream and keeps its position and seeks consistent
 * with the buffered bytes; positional reads bypass the buffer and go straight to the wrapped
 * stream.
 */
package com.alibaba.alsario.pangu;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Buffers reads of a pangu input stream while keeping it seekable and positionally readable.
 */
public class BufferedFSInputStream extends BufferedInputStream implements Seekable, PositionedReadable {

  public BufferedFSInputStream(PanguInputStream in, int size) {
    super(in, size);
  }

  private PanguInputStream stream() {
    return (PanguInputStream) in;
  }

  @Override
  public synchronized long getPos() throws IOException {
    // The wrapped stream is ahead by the unread buffered bytes. With it at 8192, count 4096 and
    // pos 100, this gives 8192 - 3996 = 4196.
    return stream().getPos() - (count - pos);
  }

  @Override
  public synchronized void seek(long target) throws IOException {
    if (target < 0) {
      return;
    }
    long end = stream().getPos();
    long start = end - count;
    // The buffer holds [end - count, end), so a target inside it only moves pos and reads nothing
    // again. Example: end 8192 and count 4096 make the window [4096, 8192), and target 5000 sets
    // pos to 904.
    if (target >= start && target < end) {
      // still in the buffer
      this.pos = (int) (target - start);
      return;
    }
    // Dropping the buffer makes the next read refill it from the new target.
    this.pos = 0;
    this.count = 0;
    stream().seek(target);
  }

  @Override
  public synchronized long skip(long n) throws IOException {
    if (n <= 0) {
      return 0;
    }
    seek(getPos() + n);
    return n;
  }

  @Override
  public int read(long position, byte[] buf, int offset, int length) throws IOException {
    return stream().read(position, buf, offset, length);
  }

  @Override
  public void readFully(long position, byte[] buf, int offset, int length) throws IOException {
    stream().readFully(position, buf, offset, length);
  }

  @Override
  public void readFully(long position, byte[] buf) throws IOException {
    stream().readFully(position, buf);
  }
}
