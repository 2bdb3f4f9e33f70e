// Stand-in for the compute-service SDK's input stream set over the files of an external table
// split (outside code): each file is read from its start offset for its split size (the whole file
// when the size is not positive), from the local disk; counts the bytes read.
package com.aliyun.odps.io;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;

public class FSInputStreamSet extends InputStreamSet {

  private final String prefix;
  private final List<UserCodeDescriptorForEE.FileInfo> files;
  private int next;
  private long totalSizeRead;
  private InputStream current;

  public FSInputStreamSet(UserCodeDescriptorForEE.FilesDescriptor files) {
    this.prefix = files.fileSystemPrefix;
    this.files = files.fileInfos;
  }

  @Override
  public InputStream next() throws IOException {
    if (current != null) {
      current.close();
      current = null;
    }
    if (next >= files.size()) {
      return null;
    }
    UserCodeDescriptorForEE.FileInfo fi = files.get(next++);
    FileInputStream in = new FileInputStream(LocalFiles.resolve(prefix, fi.path));
    long skipped = 0;
    while (skipped < fi.startoffset) {
      long s = in.skip(fi.startoffset - skipped);
      if (s <= 0) {
        break;
      }
      skipped += s;
    }
    final long limit = fi.splitsize > 0 ? fi.splitsize : Long.MAX_VALUE;
    current = new FilterInputStream(in) {
      private long left = limit;

      @Override
      public int read() throws IOException {
        if (left <= 0) {
          return -1;
        }
        int b = super.read();
        if (b >= 0) {
          left--;
          totalSizeRead++;
        }
        return b;
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        if (left <= 0) {
          return -1;
        }
        int n = super.read(b, off, (int) Math.min(len, left));
        if (n > 0) {
          left -= n;
          totalSizeRead += n;
        }
        return n;
      }
    };
    return current;
  }

  public long getTotalSizeRead() {
    return totalSizeRead;
  }
}
