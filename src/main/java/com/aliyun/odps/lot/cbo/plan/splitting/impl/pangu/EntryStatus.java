package com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu;

/**
 * One entry of a directory listing of the distributed file system: its name, whether it is a
 * directory, and its size in bytes (negative for an entry whose size is not known yet).
 */
public class EntryStatus {
  private final String name;
  private final boolean isDir;
  private final long byteSize;

  public EntryStatus(String name, boolean isDir, long byteSize) {
    this.name = name;
    this.isDir = isDir;
    this.byteSize = byteSize;
  }

  public String getName() {
    return name;
  }

  public boolean isDir() {
    return isDir;
  }

  public long getByteSize() {
    return byteSize;
  }

  @Override
  public String toString() {
    // A directory gets a trailing slash: "a/ -1" for a directory of unknown size, "f 1024" for a
    // file.
    return name + (isDir ? "/" : "") + " " + byteSize;
  }
}
