/*
 * Carries the running byte offset into the split info stream, starting at zero and shared across
 * the outputs for each split.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

public class OutputContext {
  private long splitDataOffset = 0;

  public long getSplitDataOffset() {
    return splitDataOffset;
  }

  public void setSplitDataOffset(long splitDataOffset) {
    this.splitDataOffset = splitDataOffset;
  }
}
