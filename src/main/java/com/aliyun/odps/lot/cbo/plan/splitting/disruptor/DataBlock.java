/*
 * Describes a range of one data file between generic start and end positions. It carries the range
 * length, the file URI, the file's total size, the raw length of the needed columns, and a bucket
 * id.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

public class DataBlock<T> {

  protected T start;
  protected T end;
  protected long length;
  protected String uri;
  protected long size;

  protected long neededColRawLength;

  /**
   * Integer.MIN_VALUE means no bucket. It stays that way when the DataInfo has a null bucket id or
   * when the five-argument constructor is used.
   */
  protected int bucketId = Integer.MIN_VALUE;

  public DataBlock() {

  }

  public DataBlock(T start, T end, long length, DataInfo dataInfo, long neededColRawLength) {
    this.start = start;
    this.end = end;
    this.length = length;
    this.uri = dataInfo.getUri();
    this.size = dataInfo.getSize();
    this.neededColRawLength = neededColRawLength;
    // DataInfo returns a boxed Integer; the null check keeps unboxing from throwing.
    if (dataInfo.getBucketId() != null) {
      this.bucketId = dataInfo.getBucketId();
    }
  }

  /**
   * Leaves neededColRawLength at 0 and bucketId at its no-bucket default.
   */
  public DataBlock(T start, T end, long len, String uri, long size) {
    this.start = start;
    this.end = end;
    this.length = len;
    this.uri = uri;
    this.size = size;
  }

  public T getStart() {
    return start;
  }

  public T getEnd() {
    return end;
  }

  public long getLength() {
    return length;
  }

  public void setStart(T start) {
    this.start = start;
  }

  public void setEnd(T end) {
    this.end = end;
  }

  /**
   * Same value as getEnd.
   */
  public T getLast() {
    return getEnd();
  }

  public void setLength(long length) {
    this.length = length;
  }

  public String getUri() {
    return uri;
  }

  public long getSize() {
    return size;
  }

  public long getNeededColRawLength() {
    return neededColRawLength;
  }

  public int getBucketId() {
    return bucketId;
  }

  @Override
  public String toString() {
    throw new UnsupportedOperationException("Please implement.");
  }

  public DataBlock copyOf() {
    throw new UnsupportedOperationException("Please implement.");
  }
}
