// Stand-in for the compute-service SDK's buffered seekable input stream (outside code).
package com.aliyun.odps.fs;

import java.io.BufferedInputStream;
import java.io.IOException;

public class BufferedFSInputStream extends BufferedInputStream {

  public BufferedFSInputStream(FSInputStream in, int size) {
    super(in, size);
  }

  /** Position of the next byte the caller reads. */
  public long getPos() throws IOException {
    return ((FSInputStream) in).getPos() - (count - pos);
  }

  public void seek(long target) throws IOException {
    long end = ((FSInputStream) in).getPos();
    long start = end - count;
    if (target >= start && target < end) {
      pos = (int) (target - start);
      return;
    }
    pos = 0;
    count = 0;
    ((FSInputStream) in).seek(target);
  }

  @Override
  public long skip(long n) throws IOException {
    if (n <= 0) {
      return 0;
    }
    seek(getPos() + n);
    return n;
  }
}
