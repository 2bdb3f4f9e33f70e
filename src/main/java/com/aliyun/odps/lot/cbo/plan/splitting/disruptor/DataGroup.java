/*
 * Tracks how many paths of one named group are still outstanding, using an atomic counter that is
 * safe to change from several threads. It also holds a one-shot completion latch. Each counter
 * method returns the value after the change.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class DataGroup {
  private final String group;
  private final AtomicInteger nPath = new AtomicInteger(0);
  /**
   * The count starts at one, so a single countDown releases every waiter, such as the grouper
   * waiting on this path.
   */
  private final CountDownLatch finishedLatch = new CountDownLatch(1);

  public DataGroup(String group) {
    this.group = group;
  }

  public int increasenPath() {
    return nPath.incrementAndGet();
  }

  public int decreasenPath() {
    return nPath.decrementAndGet();
  }

  public int addPath(int delta) {
    return nPath.addAndGet(delta);
  }

  public int getPathNum() {
    return nPath.get();
  }

  public CountDownLatch getFinishedLatch() {
    return finishedLatch;
  }

  public String getGroup() {
    return group;
  }
}
