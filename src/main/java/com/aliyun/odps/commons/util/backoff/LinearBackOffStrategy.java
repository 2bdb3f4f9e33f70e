/*
 * Grows the wait by initInterval on each call: with interval 5, next() returns 5000, 10000, 15000
 * ms until reset() sets the running total back to zero.
 */
package com.aliyun.odps.commons.util.backoff;

public class LinearBackOffStrategy extends BackOffStrategy {

  private long interval = 0;

  public LinearBackOffStrategy(long interval) {
    super(interval);
  }

  @Override
  public long next() {
    interval += initInterval;
    return interval * 1000;
  }

  @Override
  public void reset() {
    interval = 0;
  }

}
