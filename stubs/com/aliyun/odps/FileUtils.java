// Stand-in for the compute-service SDK's small file helper (outside code).
package com.aliyun.odps;

import java.io.File;

public class FileUtils {

  /** Creates the directory and its parents; an existing directory is fine. */
  public static void mkdirs(String path) {
    File dir = new File(path);
    if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
      throw new IllegalStateException("Cannot create directory " + path);
    }
  }
}
