// Stand-in for the compute-service SDK's seekable file input stream (outside code).
package com.aliyun.odps.fs;

import java.io.IOException;
import java.io.InputStream;

public abstract class FSInputStream extends InputStream {

  public abstract void seek(long pos) throws IOException;

  public abstract long getPos() throws IOException;

  public abstract boolean seekToNewSource(long targetPos) throws IOException;

  /** Reads at position without moving the stream's own position. */
  public int read(long position, byte[] buffer, int offset, int length) throws IOException {
    synchronized (this) {
      long old = getPos();
      try {
        seek(position);
        return read(buffer, offset, length);
      } finally {
        seek(old);
      }
    }
  }
}
