/*
 * Holds the status of one Pangu file or directory. It fills the base FileStatus with length,
 * directory flag, replication, block size, times, owner, group and path. It also keeps Pangu
 * values of its own behind plain getters and setters: minimum and maximum copy counts, its own
 * length, application and part names, creation time and a flag. write and readFields only delegate
 * to the base class, so those extra values are not carried through them.
 */
package com.aliyun.odps.pangu;

import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PanguFileStatus extends FileStatus {
  private int minCopy;
  private int maxCopy;
  private long fileLength;
  private String appName;
  private String partName;
  private long createTime;
  private int flag;

  /**
   * Directory-or-file status with zero length, copies and times; the owner and group are both
   * "alsario".
   */
  public PanguFileStatus(boolean isDir, String path) {
    this(0, isDir, path);
  }

  /**
   * Sets the length only; copy counts, creation time and modification time are all zero.
   */
  public PanguFileStatus(long length, boolean isDir, String path) {
    this(isDir, 0, 0, length, 0, 0, path);
  }

  public PanguFileStatus(boolean isDir,
                         int minCopy,
                         int maxCopy,
                         long fileLength,
                         long createTime,
                         long lastModifyTime,
                         String path) {
    // The base replication is minCopy, and the block size is read from PanguFileSystem's static
    // value at construction. lastModifyTime fills both the modification and the access time, while
    // createTime is kept only in this class.
    super(fileLength,
        isDir,
        minCopy,
        PanguFileSystem.defaultBlockSize(),
        lastModifyTime,
        lastModifyTime,
        "alsario",
        "alsario",
        new Path(path));
    this.minCopy = minCopy;
    this.maxCopy = maxCopy;
    this.fileLength = fileLength;
    // Application and part names start empty and the flag starts at zero until a setter changes
    // them.
    this.appName = "";
    this.partName = "";
    this.createTime = createTime;
    this.flag = 0;
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    super.readFields(in);
  }

  @Override
  public void write(DataOutput out) throws IOException {
    super.write(out);
  }

  public long getFileLength() {
    return fileLength;
  }

  public void setFileLength(long fileLength) {
    this.fileLength = fileLength;
  }

  public int getMinCopy() {
    return minCopy;
  }

  public void setMinCopy(int minCopy) {
    this.minCopy = minCopy;
  }

  public int getMaxCopy() {
    return maxCopy;
  }

  public void setMaxCopy(int maxCopy) {
    this.maxCopy = maxCopy;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getPartName() {
    return partName;
  }

  public void setPartName(String partName) {
    this.partName = partName;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public int getFlag() {
    return flag;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }
}
