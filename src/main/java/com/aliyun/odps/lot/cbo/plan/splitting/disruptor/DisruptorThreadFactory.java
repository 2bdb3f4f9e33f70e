package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads for the split-generation pipeline. They are daemon threads (an unfinished split
 * job must not keep the compiler alive) and are named after the instance being split, so a
 * thread dump or log line shows which instance they work for.
 */
public class DisruptorThreadFactory implements ThreadFactory {
  /**
   * Numbers the factories process-wide, so two factories for the same instance still name their
   * threads apart.
   */
  private static final AtomicInteger POOL = new AtomicInteger();

  private final String prefix;
  private final AtomicInteger count = new AtomicInteger();

  /**
   * @param instanceId the instance id (trace id) of the job; null or empty when unknown
   */
  public DisruptorThreadFactory(String instanceId) {
    // Example: the third factory, for instance abc, names its threads split-disruptor-3-abc-1,
    // split-disruptor-3-abc-2 and so on.
    this.prefix = "split-disruptor-" + POOL.incrementAndGet()
        + (instanceId == null || instanceId.isEmpty() ? "" : "-" + instanceId);
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
    t.setDaemon(true);
    return t;
  }
}
