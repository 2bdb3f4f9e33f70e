/*
 * Measures elapsed time against a timeout, subtracting both time reported through
 * incrementExcludedMillis and meta-latency totals fed into the monitor from getMetaPerfMonitor.
 * The other monitor methods do nothing.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.profiling.MetaMetrics;

import java.io.IOException;

public class OdpsTimer{
  private long startTimeMillis;
  private long excludedMillis;
  private long timeoutMillis;
  private long metaLatency = 0;

  public MetricsMonitor getMetaPerfMonitor() {
    return metaPerfMonitor;
  }

  private MetricsMonitor metaPerfMonitor = new MetricsMonitor() {

    @Override
    public void increment(String name, long value) {
      // Only the META_LATENCY metric is accumulated; every other name is ignored.
      if (MetaMetrics.META_LATENCY.name().equals(name)) {
        metaLatency += value;
      }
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

  public OdpsTimer(long timeout) {
    startTimeMillis = System.currentTimeMillis();
    timeoutMillis = timeout;
  }

  public void incrementExcludedMillis(long millis) {
    excludedMillis += millis;
  }

  /**
   * Writes the current time into now[0], so the caller must pass an array of length at least one.
   * For example, start 1000, now 6000, excluded 1000 and meta latency 500 give 3500, which exceeds
   * a timeout of 3000.
   */
  public boolean timedout(Long[] now) {
    now[0] = System.currentTimeMillis();
    long elapsed = now[0] - startTimeMillis - excludedMillis - metaLatency;
    return elapsed > timeoutMillis;
  }

  public long getTimeoutMillis() {
    return timeoutMillis;
  }
}
