// Stand-in for the compute-service SDK's output stream set of an external table writer (outside
// code): next() opens the descriptor's output file (numbered after the first) on the local disk.
package com.aliyun.odps.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;

public class FSOutputStreamSet extends OutputStreamSet {

  private final UserCodeDescriptorForEE.FilesDescriptor files;
  private final List<FSOutputStream> streams = new ArrayList<FSOutputStream>();

  public FSOutputStreamSet(UserCodeDescriptorForEE.FilesDescriptor files) {
    this.files = files;
  }

  @Override
  public OutputStream next() throws IOException {
    String path = files.getOutputFilePath();
    if (!streams.isEmpty()) {
      path = path + "_" + streams.size();
    }
    FSOutputStream os = new FSOutputStream(LocalFiles.resolve(files.fileSystemPrefix, path));
    streams.add(os);
    return os;
  }

  public void closeAllStreams() throws IOException {
    for (FSOutputStream os : streams) {
      os.close();
    }
  }

  public long getTotalBytesWritten() {
    long total = 0;
    for (FSOutputStream os : streams) {
      total += os.getBytesWritten();
    }
    return total;
  }
}
