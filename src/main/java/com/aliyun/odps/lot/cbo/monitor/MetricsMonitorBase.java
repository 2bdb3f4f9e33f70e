/*
 * Shared counter store for monitors; each subclass decides what report does with it.
 */
package com.aliyun.odps.lot.cbo.monitor;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录各项耗时、计数的统计信息
 */
public abstract class MetricsMonitorBase implements MetricsMonitor {
  protected ConcurrentHashMap<String, Long> metrics = new ConcurrentHashMap<>();

  @Override
  public void increment(String name, long value) {
    // Adds to an existing count or starts a new one, so increment("x", 3) then increment("x", 4)
    // leaves 7.
    if (metrics.containsKey(name)) {
      metrics.replace(name, metrics.get(name), metrics.get(name) + value);
    } else {
      metrics.put(name, value);
    }
  }

  @Override
  public void reset(String name, long value) {
    if (metrics.containsKey(name)) {
      metrics.replace(name, metrics.get(name), value);
    } else {
      metrics.put(name, value);
    }
  }
}
