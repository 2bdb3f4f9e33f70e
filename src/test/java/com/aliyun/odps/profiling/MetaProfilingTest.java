/*
 * Installs a recording metrics monitor through MonitorFactory, opens timed MetaProfiling sections
 * of the meta, JNI, pangu and split kinds, and reads the counter map back. The @After hook unsets
 * the monitor so no later test reports into it.
 */
package com.aliyun.odps.profiling;

import static org.junit.Assert.assertEquals;

import com.aliyun.odps.lot.cbo.monitor.MetricsMonitorBase;
import com.aliyun.odps.lot.cbo.monitor.MonitorFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.After;
import org.junit.Test;

import java.util.Map;

/**
 * The timing counters the optimizer and the metadata layer keep around their calls: each closed
 * measurement counts once under its own name, its group and the total.
 */
public class MetaProfilingTest {

  private static final Log LOG = LogFactory.getLog(MetaProfilingTest.class);

  /**
   * report and close do nothing, so the counters stay readable after the sections close. counters
   * returns the base class's metrics map itself.
   */
  private static class Monitor extends MetricsMonitorBase {
    Map<String, Long> counters() {
      return metrics;
    }

    @Override
    public void report() {
    }

    @Override
    public void close() {
    }
  }

  @After
  public void unset() {
    MonitorFactory.unsetMetricsMonitor();
  }

  @Test
  public void countsEachMeasurementInItsGroups() throws Exception {
    Monitor monitor = new Monitor();
    MonitorFactory.setMetricsMonitor(monitor);

    for (int i = 0; i < 2; i++) {
      try (MetaProfiling p = MetaProfiling.meta(MetaMetrics.META_GET_TABLE, LOG)) {
        // Two 2 ms sleeps under META_GET_TABLE account for the value of at least 4 checked at the
        // end.
        Thread.sleep(2);
      }
    }
    try (MetaProfiling p = MetaProfiling.jni(MetaMetrics.JNI_GET_CACHE, LOG)) {
      Thread.sleep(2);
    }
    try (MetaProfiling p = MetaProfiling.pangu(MetaMetrics.PANGU_LIST_FILES, LOG)) {
      Thread.sleep(2);
    }
    try (MetaProfiling p = MetaProfiling.split(LOG)) {
      Thread.sleep(2);
    }

    Map<String, Long> c = monitor.counters();
    assertEquals(2L, (long) c.get("META_GET_TABLE_COUNT"));
    assertEquals(2L, (long) c.get("META_COUNT"));
    assertEquals(1L, (long) c.get("JNI_GET_CACHE_COUNT"));
    assertEquals(1L, (long) c.get("JNI_COUNT"));
    assertEquals(1L, (long) c.get("PANGU_LIST_FILES_COUNT"));
    assertEquals(1L, (long) c.get("PANGU_COUNT"));
    // splitting adds time but is not counted
    assertEquals(4L, (long) c.get("TOTAL_COUNT"));
    assertEquals(c.get("META_LATENCY") + c.get("JNI_LATENCY") + c.get("PANGU_LATENCY")
        + c.get("SPLIT_LATENCY"), (long) c.get("TOTAL_LATENCY"));
    // Only META_GET_TABLE was measured in the meta group, so the group latency must equal it.
    assertEquals(c.get("META_GET_TABLE"), c.get("META_LATENCY"));
    assertEquals(true, c.get("META_GET_TABLE") >= 4);
  }
}
