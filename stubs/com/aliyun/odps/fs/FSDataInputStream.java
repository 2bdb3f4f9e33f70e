// Stand-in for the compute-service SDK's data input stream over a file (outside code); seek and
// getPos reach the wrapped stream when it is seekable.
package com.aliyun.odps.fs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FSDataInputStream extends DataInputStream {

  public FSDataInputStream(InputStream in) {
    super(in);
  }

  public void seek(long desired) throws IOException {
    if (in instanceof FSInputStream) {
      ((FSInputStream) in).seek(desired);
    } else if (in instanceof BufferedFSInputStream) {
      ((BufferedFSInputStream) in).seek(desired);
    } else {
      throw new IOException("Stream is not seekable");
    }
  }

  public long getPos() throws IOException {
    if (in instanceof FSInputStream) {
      return ((FSInputStream) in).getPos();
    } else if (in instanceof BufferedFSInputStream) {
      return ((BufferedFSInputStream) in).getPos();
    }
    throw new IOException("Stream is not seekable");
  }
}
