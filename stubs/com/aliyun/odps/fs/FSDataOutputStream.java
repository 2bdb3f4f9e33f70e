// Stand-in for the compute-service SDK's data output stream over a file (outside code): counts
// the bytes written and passes sync() on to a Syncable stream.
package com.aliyun.odps.fs;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FSDataOutputStream extends DataOutputStream implements Syncable {

  private final OutputStream wrapped;

  public FSDataOutputStream(OutputStream out) {
    super(out);
    this.wrapped = out;
  }

  public long getPos() {
    return size();
  }

  @Override
  public void sync() throws IOException {
    flush();
    if (wrapped instanceof com.alibaba.alsario.pangu.Syncable) {
      ((com.alibaba.alsario.pangu.Syncable) wrapped).sync();
    }
  }
}
