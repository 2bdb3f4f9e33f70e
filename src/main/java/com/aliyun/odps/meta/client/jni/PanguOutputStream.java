/*
 * Writes a Pangu file through a native handle opened in the constructor with the app and part
 * names current in PanguFileSystem at that moment. Data goes to the native stream without flushing
 * and is committed by commitToPangu on flush, on close, and automatically after every COMMIT_SIZE
 * bytes. An IOException during a write, including its automatic commit, marks the stream
 * corrupted, after which writes and flushes fail at once. close still releases the handle and
 * unregisters the path from PanguFileSystem.
 */
package com.aliyun.odps.meta.client.jni;

import java.io.IOException;
import java.io.OutputStream;

public class PanguOutputStream extends OutputStream {

  public short getReplication() {
    return replication;
  }

  public void setReplication(short replication) {
    this.replication = replication;
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  public String getSrc() {
    return src;
  }

  public void setSrc(String src) {
    this.src = src;
  }

  public PanguOutputStream(String src, boolean overwrite, boolean append, short replication)
      throws IOException {
    // Uses the replication value as the minimum replication as well.
    this(src, overwrite, append, replication, replication);
  }

  public PanguOutputStream(String src, boolean overwrite, boolean append,
                           short panguMinReplication, short replication)
      throws IOException {
    this.src = src;
    this.overwrite = overwrite;
    this.replication = replication;
    this.panguMinReplication = panguMinReplication;
    this.nativeOutputStreamHandle =
        open(this.src, this.overwrite, append, this.panguMinReplication,
             this.replication, PanguFileSystem.getDefaultAppName(), PanguFileSystem.getDefaultPartName());
  }

  public long getHandle() {
    return nativeOutputStreamHandle;
  }

  public void setHandle(long newHandle) {
    this.nativeOutputStreamHandle = newHandle;
  }

  @Override
  public void write(int b) throws IOException {
    byte[] bo = new byte[1];
    // Only the low 8 bits of b are written.
    bo[0] = (byte)b;
    this.writeToPangu(bo, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || off > b.length || len < 0 ||
        (off + len) > b.length || (off + len) < 0) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return;
    }

    writeToPangu(b, off, len);
  }

  private void writeToPangu(byte []b, int off, int len) throws IOException {
    if (this.corrupted) {
      throw new IOException("StreamCorrupted");
    }

    this.pgstreamBuffer += len; // buffered bytes since last flush
    boolean needFlush = false;
    // For example, writes of 40 MiB and then 30 MiB put the counter at 70 MiB, so the second write
    // is followed by a commit and the counter restarts at 0, not at the 6 MiB excess.
    if (this.pgstreamBuffer >= COMMIT_SIZE) {
        needFlush = true;
        this.pgstreamBuffer = 0;
    }
    try {
        writeToPangu(b, off, len, false);
        if (needFlush) {
          flush();
        }
    } catch (IOException e) {
      // The flag is never cleared, so a stream that failed once must be discarded.
      this.corrupted = true;
      throw e;
    }
  }

  @Override
  public synchronized void flush() throws IOException {
    if (this.corrupted) {
      throw new IOException("StreamCorrupted");
    }
    commitToPangu();
  }

  @Override
  public synchronized void close() throws IOException {
    // Flush errors are rethrown only after the native handle is closed and unregistered.
    if (nativeOutputStreamHandle != 0) {
      IOException flushError = null;
      try {
        flush();
      } catch (IOException e) {
        flushError = e;
      } catch (Throwable e) {
        // Non-IOException throwables from the flush are wrapped so they can be rethrown as an
        // IOException after the handle is closed.
        flushError = new IOException(e);
      }
      try {
        close(this.src);
      } finally {
        nativeOutputStreamHandle = 0;
        PanguFileSystem.removeOutputStream(this.src);
      }
      if (flushError != null) {
        throw flushError;
      }
    }
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Relies on close doing nothing once the handle is 0.
    close();
  }

  private native void close(String src) throws IOException;
  public native void writeToPangu(byte []b, int off, int len, boolean flush) throws IOException;

  private native long open(String src, boolean overwrite, boolean append,
                           short panguMinReplication, short replication, String appName, String partName)
      throws IOException;

  // commits the written data of the native stream
  protected native void commitToPangu() throws IOException;

  private String src;
  private boolean overwrite = false;

  private long nativeOutputStreamHandle = 0;
  private boolean corrupted = false;

  private short replication;
  private short panguMinReplication;

  // commit strategy: flush once COMMIT_SIZE bytes have been written since the last commit
  private long pgstreamBuffer = 0;
  /**
   * 64 MiB between automatic commits.
   */
  private static final long COMMIT_SIZE = 64 * 1024 * 1024;
}
