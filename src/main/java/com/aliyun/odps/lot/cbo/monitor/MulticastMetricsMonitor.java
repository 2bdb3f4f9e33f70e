/*
 * Fans each call out to a list of monitors in insertion order, so one metrics stream can feed
 * several sinks.
 */
package com.aliyun.odps.lot.cbo.monitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MulticastMetricsMonitor implements MetricsMonitor {
  private final List<MetricsMonitor> monitors = new ArrayList<>();

  public MulticastMetricsMonitor() {
  }

  public MulticastMetricsMonitor(List<MetricsMonitor> monitors) {
    // Copies the entries, so later changes to the caller's list are not seen here.
    this.monitors.addAll(monitors);
  }

  public void addMonitor(MetricsMonitor m) {
    this.monitors.add(m);
  }

  public List<MetricsMonitor> getMonitors() {
    // Returns the internal list itself, so adding to it adds a target.
    return monitors;
  }

  @Override
  public void increment(String name, long value) {
    for (MetricsMonitor m : monitors) {
      m.increment(name, value);
    }
  }

  @Override
  public void reset(String name, long value) {
    for (MetricsMonitor m : monitors) {
      m.reset(name, value);
    }
  }

  @Override
  public void report() throws IOException {
    // Stops at the first monitor that throws, and the monitors after it are not reported.
    for (MetricsMonitor m : monitors) {
      m.report();
    }
  }

  @Override
  public void close() throws IOException {
    for (MetricsMonitor m : monitors) {
      m.close();
    }
  }
}
