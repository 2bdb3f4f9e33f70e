package com.aliyun.odps.meta.client;

import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.model.Cache;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache client that keeps the cache infos (JSON of {@link Cache}) in this process only. A pinned
 * entry is not replaced by a later put unless the pin call asks to overwrite.
 */
public class MockCacheClient extends CacheClient {

  private final Map<String, String> cacheInfos = new ConcurrentHashMap<>();
  private final Map<String, Boolean> pinned = new ConcurrentHashMap<>();

  @Override
  public void putCache(String cacheName, String cacheInfo) {
    // A pinned name keeps its stored info and a plain put is dropped. A name pinned before any
    // info was stored still takes its first put.
    if (Boolean.TRUE.equals(pinned.get(cacheName)) && cacheInfos.containsKey(cacheName)) {
      return;
    }
    cacheInfos.put(cacheName, cacheInfo);
  }

  @Override
  public void pinCache(String cacheName, String cacheInfo, boolean overwrite, boolean pin) {
    // Without overwrite an existing entry stays and only its pin flag changes. Pinning with
    // pin=false unpins, so later puts replace the entry again.
    if (overwrite || !cacheInfos.containsKey(cacheName)) {
      cacheInfos.put(cacheName, cacheInfo);
    }
    pinned.put(cacheName, pin);
  }

  /**
   * Like the native registry, an entry that misses the job, task, files, row count or size is not
   * a cache.
   */
  @Override
  public Cache getCache(String cacheName) throws MetaException {
    String cacheInfo = cacheInfos.get(cacheName);
    if (cacheInfo == null) {
      return null;
    }
    Cache info;
    try {
      info = new Gson().fromJson(cacheInfo, Cache.class);
    } catch (JsonSyntaxException e) {
      throw new MetaException(e);
    }
    if (info != null && info.getJobId() != null && info.getTaskName() != null
        && info.getFiles() != null && info.getRowCount() != null && info.getSize() != null) {
      // The name comes from the map key, not from the stored JSON.
      info.setName(cacheName);
      return info;
    }
    return null;
  }

  @Override
  public void removeCache(String cacheName) {
    cacheInfos.remove(cacheName);
    // The pin is cleared too, so a later put for the same name is stored.
    pinned.remove(cacheName);
  }

  @Override
  public void close() throws IOException {
  }

  @Override
  public String getCacheStr(String cacheName) {
    return cacheInfos.get(cacheName);
  }

  @Override
  public boolean hasCache(String cacheName) {
    return cacheInfos.containsKey(cacheName);
  }
}
