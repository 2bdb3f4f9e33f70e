// Stand-in for the compute-service SDK's output stream to a file (outside code): a local file
// stream that counts the bytes written.
package com.aliyun.odps.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FSOutputStream extends OutputStream {

  private final OutputStream out;
  private long written;

  FSOutputStream(File file) throws IOException {
    File parent = file.getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("Cannot create directory " + parent);
    }
    this.out = new FileOutputStream(file);
  }

  @Override
  public void write(int b) throws IOException {
    out.write(b);
    written++;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
    written += len;
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void close() throws IOException {
    out.close();
  }

  public long getBytesWritten() {
    return written;
  }
}
