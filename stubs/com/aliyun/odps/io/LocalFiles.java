// Part of the stand-in for the compute-service SDK's io package (outside code): maps a
// file-system prefix and path of the engine's file descriptors to a local file.
package com.aliyun.odps.io;

import java.io.File;
import java.net.URI;

final class LocalFiles {

  private LocalFiles() {
  }

  /**
   * "file://" prefixes and plain paths are local; distributed file system names (pangu://cluster/p)
   * are ${odps.pangu.root}/cluster/p, as com.alibaba.alsario.pangu reads them; for other prefixes
   * the path part is used.
   */
  static File resolve(String prefix, String path) {
    String p = path;
    URI uri = null;
    if (p.contains("://")) {
      uri = URI.create(p);
      p = uri.getPath();
    } else if (prefix != null && prefix.contains("://") && !prefix.startsWith("file://")) {
      uri = URI.create(prefix);
      String base = uri.getPath();
      p = (base == null ? "" : base) + "/" + p;
    }
    if (uri != null && "pangu".equals(uri.getScheme())) {
      File cluster = new File(System.getProperty("odps.pangu.root", "./pangu"),
          uri.getAuthority() == null ? "" : uri.getAuthority());
      return new File(cluster, p);
    }
    return new File(p);
  }
}
