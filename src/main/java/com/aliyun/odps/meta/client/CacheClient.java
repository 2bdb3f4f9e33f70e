/*
 * Declares the cache operations that concrete clients implement (put, pin, get, remove, close and
 * string lookup), and exposes two shared instances, a mock and a JNI-backed one, through static
 * accessors.
 */
package com.aliyun.odps.meta.client;

import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.model.Cache;

import java.io.IOException;

public abstract class CacheClient {

  /**
   * Both shared instances are created eagerly when this class is initialized, so using either
   * accessor constructs the JNI client as well.
   */
  private static CacheClient MOCK = new MockCacheClient();

  public static CacheClient MOCK() {
    return MOCK;
  }

  private static CacheClient JNI_CLIENT = new JniCacheClient();

  public static CacheClient JNI_CLIENT() {
    return JNI_CLIENT;
  }

  public abstract void putCache(String cacheName, String cacheInfo);

  public abstract void pinCache(String cacheName, String cacheInfo, boolean overwrite, boolean pin);

  public abstract Cache getCache(String cacheName) throws MetaException;

  public abstract void removeCache(String cacheName);

  public abstract void close() throws IOException;

  public abstract String getCacheStr(String cacheName);

  /**
   * The default reports no cache, and JniCacheClient does not override it.
   */
  public boolean hasCache(String cacheName) {
    return false;
  }

}
