/*
 * Reads a Pangu file through a native handle using positional reads. The Java side keeps the
 * current offset, passes it to every native read and advances it by the bytes returned, so seek
 * only sets the offset. close releases the handle once and unregisters the path from
 * PanguFileSystem.
 */
package com.aliyun.odps.meta.client.jni;

import com.aliyun.odps.fs.FSInputStream;

import java.io.IOException;

public class PanguInputStream extends FSInputStream {

  public synchronized void close() throws IOException {
    // The zero check makes close idempotent, so an explicit close followed by finalize releases
    // the handle only once; the finally block clears and unregisters even when the native close
    // throws.
    if (nativeInputStreamHandle != 0) {
      try {
        close(src);
      } finally {
        nativeInputStreamHandle = 0;
        PanguFileSystem.removeInputStream(this.src);
      }
    }
  }

  public PanguInputStream(String src)
      throws IOException {
    this.src = src;
    this.pos = 0;
    this.nativeInputStreamHandle = open(src);
  }

  /**
   * Wraps a native handle that is already open instead of opening a new one.
   */
  public PanguInputStream(String src, long handle)
          throws IOException {
    this.src = src;
    this.pos = 0;
    this.nativeInputStreamHandle = handle;
  }

  public long getPos() throws IOException {
    return pos;
  }

  public void seek(long pos) throws IOException {
    // Negative targets are ignored and leave the position unchanged; no check against the file
    // length is made here.
    if (pos < 0) {
      return;
    }

    this.pos = pos;
  }

  public boolean seekToNewSource(long targetPos) throws IOException {
    seek(targetPos);
    return true;
  }

  public synchronized int read() throws IOException {
    byte[] b = new byte[1];
    // A native result of 0 or less is treated as end of stream.
    if (readFromPangu(b, 0, 1, this.pos) <= 0) {
      return -1;
    }
    this.pos += 1;
    return b[0] & 0xff;
  }

  public synchronized int read(byte[] b, int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }

    int c = readFromPangu(b, off, len, this.pos);
    if (c > 0) {
      this.pos += c;
    }
    // A zero-byte native read is also reported as -1, so callers see end of stream rather than a
    // short read to retry.
    return c > 0 ? c : -1;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    close();
  }

  private native void close(String src) throws IOException;

  private native int readFromPangu(byte[] b, int off, int len, long pos) throws IOException;

  private native long open(String src) throws IOException;

  private String src;

  private long nativeInputStreamHandle = 0;

  private long pos;
}
