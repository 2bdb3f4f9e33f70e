/*
 * Gives the same wait on every call: next() converts the fixed interval from seconds to
 * milliseconds, so interval 3 always yields 3000.
 */
package com.aliyun.odps.commons.util.backoff;

public class ConstantBackOffStrategy extends BackOffStrategy {

  private long interval;

  public ConstantBackOffStrategy(long interval) {
    super(interval);

    this.interval = interval;
  }

  @Override
  public long next() {
    return interval * 1000;
  }

  @Override
  public void reset() {
    // ignore
  }

}
