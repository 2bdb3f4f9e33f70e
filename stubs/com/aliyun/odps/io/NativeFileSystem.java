// Stand-in for the compute-service SDK's file system of the engine (outside code): creates files
// under a file-system prefix, on the local disk.
package com.aliyun.odps.io;

import java.io.File;
import java.io.IOException;

public class NativeFileSystem {

  private final String prefix;

  public NativeFileSystem(String prefix) {
    this.prefix = prefix;
  }

  /** Creates a new file; an existing one is refused with FileAlreadyExistsException. */
  public FSOutputStream create(String path) throws IOException {
    File f = LocalFiles.resolve(prefix, path);
    if (f.exists()) {
      throw new FileAlreadyExistsException(path);
    }
    return new FSOutputStream(f);
  }
}
