// Stand-in for the compute-service SDK's loader of its native I/O library (outside code). The
// stand-in's io classes are plain Java and need no native code, so there is nothing to load.
package com.aliyun.odps.io;

public class IONativeWrapper {

  private IONativeWrapper() {
  }

  public static void loadNativeLibrary() {
  }
}
