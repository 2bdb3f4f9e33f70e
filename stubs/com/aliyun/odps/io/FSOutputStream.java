// Stand-in for the compute-service SDK's output stream to a file (outside code): a local file
// stream that counts the bytes written.
package com.aliyun.odps.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.output.CountingOutputStream;

public class FSOutputStream extends CountingOutputStream {

  FSOutputStream(File file) throws IOException {
    super(open(file));
  }

  private static FileOutputStream open(File file) throws IOException {
    File parent = file.getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("Cannot create directory " + parent);
    }
    return new FileOutputStream(file);
  }

  public long getBytesWritten() {
    return getByteCount();
  }
}
