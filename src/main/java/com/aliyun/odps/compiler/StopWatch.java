/*
 * Records named time spans using System.nanoTime. start creates a key's record on first use and
 * resets its start time on later calls, while stop sets the end time only for keys already
 * started. Records keep the order in which keys were first started, and close drops all of them.
 */
package com.aliyun.odps.compiler;

import java.util.LinkedHashMap;
import java.util.Map;

public class StopWatch {

  static class TimeRange {
    long start;
    long end;
  }

  private Map<String, TimeRange> records;

  public StopWatch() {
  }

  public void start(String key) {
    if (records == null) {
      records = new LinkedHashMap<>();
    }
    if (!records.containsKey(key)) {
      records.put(key, new TimeRange());
    }
    records.get(key).start = System.nanoTime();
  }

  public void stop(String key) {
    if (records != null && records.containsKey(key)) {
      records.get(key).end = System.nanoTime();
    }
  }

  public long getResultInNano(String key){
    if (records != null && records.containsKey(key)){
      TimeRange timeRange = records.get(key);
      // A span that was never stopped reads as 0 rather than a partial duration.
      if (timeRange.end == 0){
        return 0;
      }
      return timeRange.end - timeRange.start;
    }
    return 0;
  }

  public void close(){
    records = null;
  }

  @Override
  public String toString() {
    if (records == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, TimeRange> item : records.entrySet()) {
      // Durations are truncated to whole milliseconds; for example, 2,999,999 ns prints as 2ms.
      sb.append(item.getKey()).append("\t:\t").append((item.getValue().end - item.getValue().start) / 1000000)
          .append("ms").append("\n");
    }
    return sb.toString();
  }

  public Map<String, TimeRange> getDetails() {
    // Returns the live map, or null before the first start and after close.
    return records;
  }

  public interface Action{
    public void doAction();
  }
}
