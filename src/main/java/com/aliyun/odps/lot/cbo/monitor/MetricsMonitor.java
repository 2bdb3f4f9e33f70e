/*
 * Contract for collecting named long counters, adding to or overwriting values, and publishing
 * them on report or close.
 */
package com.aliyun.odps.lot.cbo.monitor;

import java.io.Closeable;
import java.io.IOException;

/**
 * 记录各项耗时、计数的统计信息
 */
public interface MetricsMonitor extends Closeable {
  void increment(String name, long value);
  void reset(String name, long value);
  void report() throws IOException;
}
