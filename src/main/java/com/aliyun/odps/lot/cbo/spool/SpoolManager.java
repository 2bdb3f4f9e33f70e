/*
 * Stores one payload per digest string, so nodes that digest alike share a payload; registering
 * the same digest again replaces the earlier payload.
 */
package com.aliyun.odps.lot.cbo.spool;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.calcite.rel.RelNode;

/**
 * 为某个已经替换到Spool的node，分配一个Spool payload
 */
public class SpoolManager<T> {

  protected Map<String, T> register = Maps.newHashMap();

  protected RelNodeDigest digest = new DefaultRelNodeDigest();

  void register(RelNode r, T payload) {
    String d = digest.digest(r);
    register.put(d, payload);
  }

  T getPayLoad(RelNode r) {
    String d = digest.digest(r);
    return register.get(d);
  }

}
