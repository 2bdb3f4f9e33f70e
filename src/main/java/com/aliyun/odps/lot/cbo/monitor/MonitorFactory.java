/*
 * Per-thread registry of the active MetricsMonitor. It falls back to a shared monitor whose
 * methods all do nothing.
 */
package com.aliyun.odps.lot.cbo.monitor;

import java.io.IOException;

public class MonitorFactory {
  private static ThreadLocal<MetricsMonitor> metricsMonitorThreadLocal = new ThreadLocal<>();
  public static final MetricsMonitor CONSOLE_METRICS_MONITOR = new MetricsMonitor() {
    @Override
    public void increment(String name, long value) {

    }

    @Override
    public void reset(String name, long value) {

    }

    @Override
    public void report() throws IOException {

    }

    @Override
    public void close() throws IOException {

    }
  };

  /**
   * A thread that never called setMetricsMonitor, or has called unsetMetricsMonitor, gets
   * CONSOLE_METRICS_MONITOR, so callers need no null check.
   */
  public static MetricsMonitor getMetricsMonitor() {
    MetricsMonitor monitor = metricsMonitorThreadLocal.get();
    if (monitor == null) {
      monitor = CONSOLE_METRICS_MONITOR;
    }
    return monitor;
  }

  public static void setMetricsMonitor(MetricsMonitor monitor) {
    metricsMonitorThreadLocal.set(monitor);
  }

  /**
   * Clears only the calling thread's entry.
   */
  public static void unsetMetricsMonitor() {
    metricsMonitorThreadLocal.remove();
  }
}
