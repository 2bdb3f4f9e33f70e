package com.aliyun.odps.compiler;

import java.util.List;

/**
 * Links a dynamic filter id to the call node that produces it and the call nodes that consume it.
 */
public class DynamicFilterInfo {
  long id; // dynamic filter ID
  Integer producer; // producer's call node id
  List<Integer> consumers; // consumer's call node id(s)

  public DynamicFilterInfo(long dynamicFilterId, Integer producer, List<Integer> consumers) {
    this.id = dynamicFilterId;
    this.producer = producer;
    this.consumers = consumers;
  }
}
