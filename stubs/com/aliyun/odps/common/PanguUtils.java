// Stand-in for the compute-service SDK's distributed-file-system path helpers (outside code). The
// job-id, working-dir, temp-path and sub-path helpers are the tree's own
// com.alibaba.alsario.pangu.PanguUtils, inherited; this adds the prefix and name helpers.
package com.aliyun.odps.common;

import com.aliyun.odps.conf.Configuration;

public class PanguUtils extends com.alibaba.alsario.pangu.PanguUtils {

  /**
   * The "scheme://authority" part of path when it has one, else the configured
   * "fs.pangu.prefix" (or "fs.default.name"); null when neither is known.
   */
  public static String getFsPrefix(Configuration conf, String path) {
    if (path != null) {
      int p = path.indexOf("://");
      if (p > 0) {
        int slash = path.indexOf('/', p + 3);
        return slash < 0 ? path : path.substring(0, slash);
      }
    }
    String prefix = conf.get("fs.pangu.prefix");
    if (prefix == null) {
      prefix = conf.get("fs.default.name");
    }
    return prefix;
  }

  /**
   * A path with a scheme stays as it is; an absolute path without one gets the file-system prefix
   * (see getFsPrefix) in front.
   */
  public static String getRealUri(Configuration conf, String path) {
    if (path.contains("://") || !path.startsWith("/")) {
      return path;
    }
    String prefix = getFsPrefix(conf, null);
    if (prefix == null) {
      return path;
    }
    if (prefix.endsWith("/")) {
      prefix = prefix.substring(0, prefix.length() - 1);
    }
    return prefix + path;
  }

  /**
   * True for an absolute path whose elements are neither empty nor "." nor ".." and hold no ':'.
   */
  public static boolean isValidName(String src) {
    if (src == null || !src.startsWith("/")) {
      return false;
    }
    String[] parts = src.split("/", -1);
    for (int i = 1; i < parts.length; i++) {
      String e = parts[i];
      if (e.isEmpty() && i == parts.length - 1) {
        continue;
      }
      if (e.isEmpty() || e.equals(".") || e.equals("..") || e.indexOf(':') >= 0) {
        return false;
      }
    }
    return true;
  }
}
