/*
 * Polls a file's modification time and reports a change whenever it differs from the last value
 * seen.
 */
package com.aliyun.alsario.nuwa.common.conf;

import java.io.File;

public class FileChangeDetector {
  private String fileName = null;
  private long lastChangeTime = 0L;

  public FileChangeDetector(String file) {
    this.fileName = file;
  }

  /**
   * The stored time starts at 0, so the first call reports true for an existing file. A missing
   * file reads as 0, so deleting the file reports one change.
   */
  public boolean detectChange() {
    File file = new File(fileName);
    long modify = file.lastModified();
    if (modify != lastChangeTime) {
      lastChangeTime = modify;
      return true;
    }
    return false;
  }

  public boolean exist() {
    File file = new File(fileName);
    return file.exists();
  }
}
