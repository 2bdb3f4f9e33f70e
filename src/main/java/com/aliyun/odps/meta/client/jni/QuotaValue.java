/*
 * Holds the four directory quota limits, which PanguFileSystem.setDirQuota reads directly and
 * passes to its native call.
 */
package com.aliyun.odps.meta.client.jni;

public class QuotaValue {
  public QuotaValue(long entryNum, long fileNum, long diskLen, long fileLen) {
    this.entryNum = entryNum;
    this.fileNum = fileNum;
    this.diskLen = diskLen;
    this.fileLen = fileLen;
  }
  long entryNum;
  long fileNum;
  long diskLen;
  long fileLen;
}
