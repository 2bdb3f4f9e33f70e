package com.aliyun.odps.security;

import java.io.FilePermission;

/**
 * 访问控制类
 */
public class OdpsAccessController {

  /**
   * Check the permission to access a file. Useful in a security manager.
   *
   * @param serialPath input path.
   * @param action     file's action.
   */
  public static void checkAccess(String serialPath, String action) {
    java.lang.SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      if (serialPath.startsWith("pangu://")) {
        String subPath = getSubPath(serialPath);
        sm.checkPermission(new PanguPermission(subPath, action));
      } else {
        // FilePermission gets the full path, scheme included, not the result of getSubPath.
        sm.checkPermission(new FilePermission(serialPath, action));
      }
    }
  }

  /**
   * 检查盘古文件的访问操作
   *
   * @param path      盘古文件路径
   * @param operation 操作
   */
  public static void checkPanguAccess(String path, String operation) {
    java.lang.SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      if (path.startsWith("pangu://")) {
        String subPath = getSubPath(path);
        sm.checkPermission(new PanguPermission(subPath, operation));
      } else {
        throw new IllegalArgumentException("invalid pangu path: " + path);
      }
    }
  }

  /**
   * 检查盘古多个文件的访问操作
   *
   * @param paths     盘古文件路径
   * @param operation 操作
   */
  public static void checkPanguAccess(String[] paths, String operation) {
    java.lang.SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      // Paths are checked in order, and the first denied or non-pangu path throws, leaving the
      // later paths unchecked.
      for (String path : paths) {
        if (path.startsWith("pangu://")) {
          String subPath = getSubPath(path);
          sm.checkPermission(new PanguPermission(subPath, operation));
        } else {
          throw new IllegalArgumentException("invalid pangu path: " + path);
        }
      }
    }
  }

  /**
   * 检查盘古临时文件的访问操作
   *
   * @param fileGroup 盘古临时文件组
   */
  public static void checkPanguTempFileAccess(String fileGroup) {
    java.lang.SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      sm.checkPermission(new PanguTempFilePermission(fileGroup));
    }
  }

  public static String getSubPath(String serialPath) {
    if (serialPath.startsWith("file:")
        || serialPath.startsWith("pfile:")) {
      int pos = serialPath.indexOf('/');
      while (true) {
        // skip repeated slashes so only the last one of the leading run is kept
        if (pos < serialPath.length() && pos + 1 < serialPath.length() && serialPath.charAt(pos + 1) == '/') {
          pos += 1;
        } else {
          break;
        }
      }
      serialPath = serialPath.substring(pos);
    } else if (serialPath.startsWith("pangu://")
        || serialPath.startsWith("hdfs://")) {
      int pos = serialPath.startsWith("pangu://") ? 8 : 7;
      serialPath = serialPath.substring(pos);
      pos = serialPath.indexOf('/');
      serialPath = serialPath.substring(pos);
    } else if (!serialPath.startsWith("/")) {
      // A path starting with / passes through unchanged, and any other form is rejected.
      throw new IllegalArgumentException("Illegal Path: " + serialPath);
    }
    return serialPath;
  }
}
