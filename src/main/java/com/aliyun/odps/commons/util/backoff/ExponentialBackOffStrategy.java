/*
 * Doubles the wait on each call after the first: with interval 2, next() returns 2000, then 4000,
 * then 8000 ms, and reset() restarts from initInterval.
 */
package com.aliyun.odps.commons.util.backoff;

public class ExponentialBackOffStrategy extends BackOffStrategy {

  private long interval;

  private boolean first = true;

  private final static int DEFAULT_TIMES = 2;

  public ExponentialBackOffStrategy(long interval) {
    super(interval);

    this.interval = interval;
  }

  @Override
  public long next() {
    int times = DEFAULT_TIMES;
    // The first call keeps the starting value, so the first wait equals initInterval.
    if (first) {
      times = 1;
      first = false;
    }
    interval *= times;
    return interval * 1000;
  }

  @Override
  public void reset() {
    interval = initInterval;
    first = true;
  }

}
