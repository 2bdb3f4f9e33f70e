/*
 * Returns the local.dir system property, or the working directory when it is unset.
 */
package com.aliyun.odps.meta2.util;

public class LocalUtil {

  public static String getLocalDir() {
    return System.getProperty("local.dir", System.getProperty("user.dir"));
  }
}
