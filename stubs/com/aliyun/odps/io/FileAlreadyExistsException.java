// Stand-in for the compute-service SDK's "file exists" I/O error (outside code).
package com.aliyun.odps.io;

import java.io.IOException;

public class FileAlreadyExistsException extends IOException {

  public FileAlreadyExistsException(String msg) {
    super(msg);
  }
}
