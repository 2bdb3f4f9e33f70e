// Stand-in for the compute-service SDK's volume file status (outside code).
package com.aliyun.odps.volume;

public class FileStatus {

  private final long length;
  private final boolean isdir;
  private final long modificationTime;
  private Path path;

  public FileStatus(long length, boolean isdir, long modificationTime, Path path) {
    this.length = length;
    this.isdir = isdir;
    this.modificationTime = modificationTime;
    this.path = path;
  }

  public long getLen() {
    return length;
  }

  public boolean isDir() {
    return isdir;
  }

  public Path getPath() {
    return path;
  }

  public void setPath(Path path) {
    this.path = path;
  }
}
