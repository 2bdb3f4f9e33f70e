/*
 * Lazily builds one shared instance whose native methods query, create, rename and delete files
 * and directories, each addressed by a uri plus a guid or a source and destination.
 * getPanguFileSystem loads the same three native libraries as NuwaAddressHelper before
 * constructing it.
 */
package com.aliyun.odps.metadata.common;

import java.io.IOException;

public class PanguFileSystem {

  static private PanguFileSystem fs = null;

  public static PanguFileSystem getPanguFileSystem() {
    // Double-checked: the outer test avoids locking after the first creation, and the inner test
    // under the class lock stops a second construction.
    if (fs == null) {
      synchronized (PanguFileSystem.class) {
        if (fs == null) {
          try {
            System.loadLibrary("odps_common");
            System.loadLibrary("odps_meta_shared");
            System.loadLibrary("metadata_nuwa_addr_native");
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
          // Assigned only after all three library loads return, so a non-null fs means the native
          // methods are linked.
          fs = new PanguFileSystem();
        }
      }
    }
    return fs;
  }

  /**
   * Private, so instances come only from getPanguFileSystem.
   */
  private PanguFileSystem() {
  }

  public native long getFileLength(String uri, String fileguid) throws IOException;

  public native boolean deleteFile(String uri, String fileguid) throws IOException;

  public native boolean deleteDirectory(String uri, String dirguid) throws IOException;

  public native boolean isDirectory(String uri, String guid) throws IOException;

  public native boolean mkdirs(String uri, String dirguid) throws IOException;

  public native boolean renameDirectory(String uri, String src, String dst) throws IOException;

  public native boolean renameFile(String uri, String src, String dst) throws IOException;

  public native boolean exists(String uri, String fileguid) throws IOException;
}
