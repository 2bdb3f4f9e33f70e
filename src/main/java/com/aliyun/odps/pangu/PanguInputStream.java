/*
 * Reads a Pangu file through a native handle while keeping the read position on the Java side:
 * every read passes pos to the native readFromPangu, and seek only moves pos. A stream is opened
 * by path, by temp-file coordinates, or adopted from a handle that PanguFileSystem opened in a
 * batch. close releases it natively and removes it from the file system's shared read map.
 */
package com.aliyun.odps.pangu;

import com.aliyun.odps.fs.FSInputStream;

import java.io.IOException;

public class PanguInputStream extends FSInputStream {
  private String src = null;
  private long nativeInputStreamHandle = 0;
  public boolean isTempFile = false;
  private long pos;

  @Override
  public synchronized void close() throws IOException {
    close(src);
    PanguFileSystem.removeInputStream(src);
  }

  public PanguInputStream(String src) throws IOException {
    this.src = src;
    this.pos = 0;
    nativeInputStreamHandle = open(src);
  }

  public PanguInputStream(String chunkServer, String fileGroup, String index, String securityToken) throws IOException {
    // Temp streams are named by concatenation; for example host:1 + g + / + 7 gives host:1g/7.
    this.src = chunkServer + fileGroup + "/" + index;
    this.pos = 0;
    nativeInputStreamHandle = openTempFile(chunkServer, fileGroup, index, securityToken);
    this.isTempFile = true;
  }

  public PanguInputStream(String src, long handle) throws IOException {
    this.src = src;
    this.pos = 0;
    // Adopts a native handle that is already open, without a new open call.
    nativeInputStreamHandle = handle;
  }

  @Override
  public long getPos() throws IOException {
    return pos;
  }

 @Override
  public void seek(long pos) throws IOException {
    // skip throw IOException
    if (pos < 0) {
      return;
    }
    this.pos = pos;
  }

  @Override
  public boolean seekToNewSource(long targetPos) throws IOException {
    seek(targetPos); 
    return true;
  }

  @Override
  public synchronized int read() throws IOException {
    byte[] b = new byte[1];
    // A result of zero or less is treated as end of data.
    if (readFromPangu(b, 0, 1, pos) <= 0) {
      return -1;
    }
    pos++;

    // native read should make sure the return data in the range of [0, 255]
    return b[0] & 0xff;
  }


  @Override
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    }
    // A zero length returns 0 without a native call.
    if (len == 0) {
      return 0;
    }
    int c = readFromPangu(b, off, len, pos);
    // pos moves only by a positive count; any other result is reported as -1.
    if (c > 0) {
      pos += c;
    }
    return c > 0 ? c : -1;
  }

  private native void close(String src) throws IOException;

  private native int readFromPangu(byte[] b, int off, int len, long pos) throws IOException;

  private native long open(String src) throws IOException;
  private native long openTempFile(String chunkServer, String fileGroup, String index, String securityToken) throws IOException;
}
