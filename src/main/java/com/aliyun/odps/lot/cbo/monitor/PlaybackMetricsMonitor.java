/*
 * Writes all counters once, at close, as a single log item in the "DATA.OPTIMIZER" category with
 * key "MONITOR". report does nothing, so counters grow over the monitor's whole life and are not
 * cleared after close.
 */
package com.aliyun.odps.lot.cbo.monitor;

import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemSerializer;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.log.ResourceBundleLogItem;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Map;

public class PlaybackMetricsMonitor extends MetricsMonitorBase {
  private class PlaybackLogItem extends ResourceBundleLogItem implements LogItemSerializer<PlaybackLogItem> {
    public PlaybackLogItem(String value) {
      super(null, LogLevel.DIAG, "DATA.OPTIMIZER", "MONITOR", value);
    }

    @Override
    public JsonElement serialize(PlaybackLogItem object) {
      JsonObject jsonObject = new JsonObject();
      jsonObject.add(this.getMessageKey(), new JsonPrimitive(this.getParams()[0].toString()));
      return jsonObject;
    }

    @Override
    public String getFormat() {
      return "%s";
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      } else if (other != null && this.getClass() == other.getClass()) {
        PlaybackLogItem otherLogItem = (PlaybackLogItem) other;
        return this.toString().equals(otherLogItem.toString());
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same scheme as OptimizerLogItem: key hash h and one parameter hash p give 32h + p.
      int result = super.getMessageKey().hashCode();
      for (Object param : super.getParams()) {
        result += 31 * result + param.hashCode();
      }
      return result;
    }
  }

  private final Logger logger;
  private Gson gson = new Gson();

  public PlaybackMetricsMonitor(Logger logger) {
    this.logger = logger;
  }

  @Override
  public void report() throws IOException {
  }

  @Override
  public void close() throws IOException {
    JsonObject json = new JsonObject();
    // Each counter becomes a numeric field in map iteration order, so a=3 and b=10 give
    // {"a":3,"b":10}, passed on as one string parameter.
    for (Map.Entry<String, Long> e : metrics.entrySet()) {
      json.add(e.getKey(), new JsonPrimitive(e.getValue()));
    }
    LogItem logItem = new PlaybackLogItem(gson.toJson(json));
    logger.log(logItem);
  }
}
