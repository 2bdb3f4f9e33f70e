package com.aliyun.odps.lot.cbo.profiling;

import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;

import java.io.Closeable;

import org.apache.commons.logging.Log;

/**
 * Measures a block of planning: on close the elapsed milliseconds are added to the latency metric
 * and one to the count metric, and the time is logged.
 */
public class PlanProfiling implements Closeable {
  private final PlanMetrics latency;
  private final PlanMetrics count;
  private final Log log;
  private final MetricsMonitor monitor;
  private final long start;

  private PlanProfiling(PlanMetrics latency, PlanMetrics count, Log log, MetricsMonitor monitor) {
    this.latency = latency;
    this.count = count;
    this.log = log;
    this.monitor = monitor;
    // Wall-clock time, so a clock change during the block can make the elapsed time negative or
    // too large.
    this.start = System.currentTimeMillis();
  }

  /**
   * Meant for try-with-resources; every close reports again, so closing twice counts twice.
   */
  public static PlanProfiling latencyAndCount(PlanMetrics latency, PlanMetrics count, Log log,
                                              MetricsMonitor monitor) {
    return new PlanProfiling(latency, count, log, monitor);
  }

  @Override
  public void close() {
    long elapsed = System.currentTimeMillis() - start;
    // A null monitor or log skips only that part.
    if (monitor != null) {
      monitor.increment(latency.name(), elapsed);
      monitor.increment(count.name(), 1);
    }
    if (log != null) {
      log.info(latency.name() + ": " + elapsed + " ms");
    }
  }
}
