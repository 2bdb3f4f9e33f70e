/*
 * Reads one file of the distributed file system through a local RandomAccessFile, either
 * sequentially from pos or at a given offset. toLocal maps the name to a local file. Every read
 * goes through read(long, ...), which seeks the file first, so seek only records pos and
 * positional reads never change it.
 */
package com.alibaba.alsario.pangu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

/**
 * Positional reader of one file of the distributed file system. The file system is kept in a
 * local directory, named by the system property {@value #ROOT_PROPERTY} (default "./pangu"):
 * pangu://cluster/dir/file is &lt;root&gt;/cluster/dir/file, local://dir/file is the local file.
 */
public class PanguInputStream extends InputStream implements Seekable, PositionedReadable {

  public static final String ROOT_PROPERTY = "odps.pangu.root";

  private final String src;
  private RandomAccessFile file;
  /**
   * Logical position for read() and read(byte[], ...). It may lie past the end of the file, in
   * which case those reads return -1.
   */
  private long pos;
  public boolean isTempFile = false;

  public PanguInputStream(String src) throws IOException {
    this.src = src;
    this.file = new RandomAccessFile(toLocal(src), "r");
  }

  public PanguInputStream(String chunkServer, String fileGroup, String index, String securityToken)
      throws IOException {
    // a temp file is named by its chunk server, file group and index
    this(chunkServer + fileGroup + "/" + index);
    this.isTempFile = true;
  }

  /**
   * A stream opened beforehand (by a batch open); the file is opened again here.
   */
  public PanguInputStream(String src, long handle) throws IOException {
    this(src);
  }

  public static File toLocal(String src) throws IOException {
    URI uri = URI.create(src);
    if ("local".equals(uri.getScheme())) {
      return new File((uri.getAuthority() == null ? "" : uri.getAuthority()) + uri.getPath());
    }
    if (!"pangu".equals(uri.getScheme())) {
      throw new FileNotFoundException("Not a pangu path: " + src);
    }
    File root = new File(System.getProperty(ROOT_PROPERTY, "./pangu")).getCanonicalFile();
    File local = new File(new File(root, uri.getAuthority() == null ? "" : uri.getAuthority()),
                          uri.getPath() == null ? "" : uri.getPath()).getCanonicalFile();
    if (!local.toPath().startsWith(root.toPath())) {
      throw new FileNotFoundException("Path outside the file system: " + src);
    }
    return local;
  }

  public String getSrc() {
    return src;
  }

  @Override
  public synchronized long getPos() throws IOException {
    return pos;
  }

  @Override
  public synchronized void seek(long pos) throws IOException {
    if (pos < 0) {
      return;
    }
    this.pos = pos;
  }

  @Override
  public synchronized int read() throws IOException {
    byte[] b = new byte[1];
    int n = read(b, 0, 1);
    // A count of zero or below is reported as end of stream, and the byte is masked to 0..255 so
    // it cannot be confused with -1.
    return n <= 0 ? -1 : (b[0] & 0xff);
  }

  @Override
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    }
    if (len == 0) {
      return 0;
    }
    // pos advances only on a positive count, so end of file (-1) leaves it unchanged.
    int c = read(pos, b, off, len);
    if (c > 0) {
      pos += c;
    }
    return c;
  }

  @Override
  public synchronized int read(long position, byte[] buf, int offset, int length) throws IOException {
    if (file == null) {
      throw new IOException("Stream closed: " + src);
    }
    // The one file pointer is moved on every call, and the method is synchronized so a concurrent
    // read cannot move it between the seek and the read.
    file.seek(position);
    return file.read(buf, offset, length);
  }

  @Override
  public void readFully(long position, byte[] buf, int offset, int length) throws IOException {
    int done = 0;
    while (done < length) {
      int n = read(position + done, buf, offset + done, length - done);
      // A short read continues from where it stopped; only -1 ends the loop early.
      if (n < 0) {
        throw new java.io.EOFException("End of file reached before reading fully: " + src);
      }
      done += n;
    }
  }

  @Override
  public void readFully(long position, byte[] buf) throws IOException {
    readFully(position, buf, 0, buf.length);
  }

  @Override
  public synchronized void close() throws IOException {
    if (file != null) {
      file.close();
      file = null;
    }
  }
}
