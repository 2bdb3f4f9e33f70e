package com.aliyun.odps.udf;

/**
 * I/O statistics a storage handler keeps while reading or writing.
 */
public abstract class Statistics {

  public abstract void reset();

  /**
   * Counts are long, so totals above 2 GiB still fit.
   */
  public abstract long getBytesRead();

  public abstract long getBytesWritten();
}
