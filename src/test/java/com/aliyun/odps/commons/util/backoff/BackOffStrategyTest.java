/*
 * Checks the delay sequences, in milliseconds, that the constant, linear and exponential
 * strategies produce for an interval given in seconds, and that reset restarts a sequence from its
 * first delay. The next helper draws n delays in order.
 */
package com.aliyun.odps.commons.util.backoff;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BackOffStrategyTest {

  private static long[] next(BackOffStrategy s, int n) {
    long[] r = new long[n];
    for (int i = 0; i < n; i++) {
      r[i] = s.next();
    }
    return r;
  }

  @Test
  public void delaysGrowPerStrategyAndRestartAfterReset() {
    BackOffStrategy constant = new ConstantBackOffStrategy(3);
    assertEquals("[3000, 3000, 3000]", java.util.Arrays.toString(next(constant, 3)));

    BackOffStrategy linear = new LinearBackOffStrategy(2);
    // A linear step of 2 seconds adds 2000 ms per call: 2000, 4000, 6000.
    assertEquals("[2000, 4000, 6000]", java.util.Arrays.toString(next(linear, 3)));
    linear.reset();
    assertEquals(2000, linear.next());

    BackOffStrategy exponential = new ExponentialBackOffStrategy(2);
    // Exponential doubles from 2000 ms on each call: 2000, 4000, 8000, 16000.
    assertEquals("[2000, 4000, 8000, 16000]", java.util.Arrays.toString(next(exponential, 4)));
    exponential.reset();
    assertEquals("[2000, 4000]", java.util.Arrays.toString(next(exponential, 2)));
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesIntervalsBelowOneSecond() {
    new LinearBackOffStrategy(0);
  }
}
