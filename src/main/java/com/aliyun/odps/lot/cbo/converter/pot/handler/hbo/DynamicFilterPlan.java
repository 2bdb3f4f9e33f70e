/*
 * Holds dynamic-filter entries keyed by a signature string. Each entry is parsed from a
 * colon-separated text giving a producer, a comma-separated list of consumers and an optional
 * cardinality. Entries are added one at a time through addDynamicFilterInfo and read back by
 * signature. An entry with no consumers is never stored, so a lookup for it returns null.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.hbo;

import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DynamicFilterPlan {

  public static class DynamicFilterInfo {
    private int producer;
    private long cardinality;
    private Set<Integer> consumers;

    public DynamicFilterInfo(int producer, long cardinality, Set<Integer> consumers) {
      this.producer = producer;
      this.cardinality = cardinality;
      this.consumers = consumers;
    }

    public int getProducer() {
      return this.producer;
    }
    public Set<Integer> getConsumers() {
      return this.consumers;
    }

    public long getCardinality() {
      return this.cardinality;
    }
  }

  private Map<String, DynamicFilterInfo> dfPlan;

  public DynamicFilterPlan() {
    this.dfPlan = Maps.newHashMap();
  }

  /**
   * Example: "3:5, 7,:120" gives producer 3, consumers {5, 7} (pieces are trimmed and empty ones
   * dropped) and cardinality 120, while "3:5" keeps cardinality -1. A later call with the same
   * sign replaces the earlier entry.
   */
  public void addDynamicFilterInfo(String sign, String info) {
    String[] data = info.split(":");
    long cardinality = -1;
    assert data.length <= 3;
    if (data.length == 3) {
      cardinality = Long.valueOf(data[2]);
    }

    int producer = Integer.valueOf(data[0]);

    Splitter splitter = Splitter.on(",")
        .trimResults()
        .omitEmptyStrings();
    Set<Integer> consumers = Sets.newHashSet(splitter.split(data[1]))
        .stream()
        .map(i -> Integer.valueOf(i))
        .collect(Collectors.toSet());
    if (!consumers.isEmpty()) {
      dfPlan.put(sign, new DynamicFilterInfo(producer, cardinality, consumers));
    }
  }

  public DynamicFilterInfo getDynamicFilterInfo(String sign) {
    return dfPlan.get(sign);
  }
}
