/*
 * Maps operation type strings to deleters; the only entry is "cache", bound to the injected
 * deleter named aop.cache.deleter.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Odps;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.name.Named;

public class OdpsDeleterProvider implements DeleterProvider {

  final ImmutableMap<String, Deleter> deleters;

  @Inject
  public OdpsDeleterProvider(@Named("aop.cache.deleter") Deleter<Odps> cacheDeleter) {
    this.deleters = ImmutableMap.<String, Deleter>builder()
        .put("cache", cacheDeleter).build();
  }

  @Override
  public Deleter getOperation(String type) {
    // Any type other than "cache" gives null, since ImmutableMap.get returns null for absent keys.
    return deleters.get(type);
  }
}
