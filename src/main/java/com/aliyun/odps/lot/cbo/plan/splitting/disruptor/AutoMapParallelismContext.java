/*
 * Holds the settings for automatic map parallelism: an enable flag, base, minimum and maximum
 * split sizes, and used-column information. The only way to build one is the static create
 * factory, and there are no setters, so the values stay as they were at creation.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

public class AutoMapParallelismContext {
  private boolean enableAutoMapParallelism;
  private long baseSplitSize;
  private long minSplitSize;
  private long maxSplitSize;
  /**
   * May be null; create stores whatever the caller passes.
   */
  private UsedColInfo usedColInfo = null;

  private AutoMapParallelismContext(
      boolean enableAutoMapParallelism,
      long baseSplitSize, long minSplitSize,
      long maxSplitSize, UsedColInfo usedColInfo) {
    this.enableAutoMapParallelism = enableAutoMapParallelism;
    this.baseSplitSize = baseSplitSize;
    this.minSplitSize = minSplitSize;
    this.maxSplitSize = maxSplitSize;
    this.usedColInfo = usedColInfo;
  }

  /**
   * The three sizes are all long, so passing base, min and max in the wrong order still compiles
   * and is not caught.
   */
  public static AutoMapParallelismContext create(
      boolean enableAutoMapParallelism,
      long baseSplitSize, long minSplitSize,
      long maxSplitSize, UsedColInfo usedColInfo) {
    return new AutoMapParallelismContext(
        enableAutoMapParallelism,
        baseSplitSize, minSplitSize,
        maxSplitSize, usedColInfo);
  }

  public boolean enableAutoMapParallelism() {
    return enableAutoMapParallelism;
  }

  public long getBaseSplitSize() {
    return baseSplitSize;
  }

  public long getMinSplitSize() {
    return minSplitSize;
  }

  public long getMaxSplitSize() {
    return maxSplitSize;
  }

  public UsedColInfo getUsedColInfo() {
    return usedColInfo;
  }
}
