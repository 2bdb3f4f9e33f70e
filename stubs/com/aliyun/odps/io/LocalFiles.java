// Part of the stand-in for the compute-service SDK's io package (outside code): maps a
// file-system prefix and path of the engine's file descriptors to a local file.
package com.aliyun.odps.io;

import java.io.File;
import java.net.URI;

final class LocalFiles {

  private LocalFiles() {
  }

  /** "file://" prefixes and plain paths are local; for other prefixes the path part is used. */
  static File resolve(String prefix, String path) {
    String p = path;
    if (p.contains("://")) {
      p = URI.create(p).getPath();
    } else if (prefix != null && prefix.contains("://") && !prefix.startsWith("file://")) {
      String base = URI.create(prefix).getPath();
      p = (base == null ? "" : base) + "/" + p;
    }
    return new File(p);
  }
}
