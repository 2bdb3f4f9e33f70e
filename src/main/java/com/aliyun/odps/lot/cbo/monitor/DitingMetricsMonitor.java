/*
 * On report or close, keeps only counters whose names match a Metrics constant and logs them as
 * one JSON object under "GetMetaLatencyInfo". getMetrics exposes the same filtered map, which is
 * filled once and reused until report clears both it and the raw counters.
 */
package com.aliyun.odps.lot.cbo.monitor;

import com.aliyun.odps.compiler.log.LogItemMessage;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.log.ResourceBundleLogItem;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DitingMetricsMonitor extends MetricsMonitorBase {
  /**
   * Filled once at class load with every Metrics constant name; this is the filter list.
   */
  private static List<String> metaNames = new ArrayList<>();

  static {
    for (Metrics metrics : Metrics.values()) {
      metaNames.add(metrics.name());
    }
  }

  private class DitingLogItem extends ResourceBundleLogItem  {

    private static final String CATEGORY = "SqlTask::Optimizer::";
    private String description;

    public DitingLogItem(String key, String value) {
      super(null, LogLevel.DIAG, CATEGORY, key, value);
    }

    @Override
    public String getFormat() {
      return "%s";
    }

    @Override
    public String toString() {
      if (description == null) {
        description = super.getMessageKey() + " - " + LogItemMessage.getSimpleMessage(this);
      }
      return description;
    }
  }

  private Map<String, Long> metaMetricsMap = new HashMap<>();
  private final Logger logger;

  public DitingMetricsMonitor(Logger logger) {
    this.logger = logger;
  }

  @Override
  public void report() {
    // Refilters only when empty, so counters added after an earlier getMetrics call are missing
    // from the logged JSON.
    if (metaMetricsMap.isEmpty()) {
      filterMetrics();
    }
    logger.log(new DitingLogItem("GetMetaLatencyInfo", new Gson().toJson(metaMetricsMap)));
    metrics.clear();
    metaMetricsMap.clear();
  }

  public Map<String, Long> getMetrics() throws IOException {
    if (metaMetricsMap.isEmpty()) {
      filterMetrics();
    }
    // Returns the live map, which a later report call empties.
    return metaMetricsMap;
  }

  private void filterMetrics() {
    // Counters whose names are not in metaNames are never reported by this class.
    for (Map.Entry<String, Long> e : metrics.entrySet()) {
      if (metaNames.contains(e.getKey())) {
        metaMetricsMap.put(e.getKey(), e.getValue());
      }
    }
  }

  @Override
  public void close() throws IOException {
    report();
  }
}
