/*
 * Gives DataInputStream decoding over a stream that can also seek and read at an offset; each
 * Seekable and PositionedReadable call is passed to the wrapped stream unchanged.
 */
package com.alibaba.alsario.pangu;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data input over a pangu stream; seeking and positional reads go to the wrapped stream.
 */
public class PanguDataInputStream extends DataInputStream implements Seekable, PositionedReadable {

  public PanguDataInputStream(InputStream in) {
    super(in);
    // Both interfaces are checked up front because the methods below cast in to them without
    // checking again.
    if (!(in instanceof Seekable) || !(in instanceof PositionedReadable)) {
      throw new IllegalArgumentException("In is not an instance of Seekable or PositionedReadable");
    }
  }

  /**
   * seek is synchronized on this wrapper, but getPos and the positional reads are not, so those
   * rely on the wrapped stream's own locking.
   */
  @Override
  public synchronized void seek(long desired) throws IOException {
    ((Seekable) in).seek(desired);
  }

  @Override
  public long getPos() throws IOException {
    return ((Seekable) in).getPos();
  }

  @Override
  public int read(long position, byte[] buffer, int offset, int length) throws IOException {
    return ((PositionedReadable) in).read(position, buffer, offset, length);
  }

  @Override
  public void readFully(long position, byte[] buffer, int offset, int length) throws IOException {
    ((PositionedReadable) in).readFully(position, buffer, offset, length);
  }

  @Override
  public void readFully(long position, byte[] buffer) throws IOException {
    ((PositionedReadable) in).readFully(position, buffer);
  }
}
