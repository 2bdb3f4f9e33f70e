/*
 * Implements the cache client by passing each operation straight to CacheUtils static methods.
 * Parse failures on read become MetaException, and the class keeps no state of its own.
 */
package com.aliyun.odps.meta.client;

import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.model.Cache;
import com.aliyun.odps.meta.util.CacheUtils;

import java.io.IOException;
import java.text.ParseException;

public class JniCacheClient extends CacheClient {

  @Override
  public void putCache(String cacheName, String cacheInfo) {
    CacheUtils.putCache(cacheName, cacheInfo);
  }

  @Override
  public void pinCache(String cacheName, String cacheInfo, boolean overwrite, boolean pin) {
    CacheUtils.pinCache(cacheName, cacheInfo, overwrite, pin);
  }

  @Override
  public Cache getCache(String cacheName) throws MetaException {
    try {
      return CacheUtils.getCache(cacheName);
    } catch (ParseException e) {
      // A ParseException from reading the cache is rethrown as MetaException, the error type
      // getCache declares.
      throw new MetaException(e);
    }
  }

  @Override
  public void removeCache(String cacheName) {
    // Any exception during removal is swallowed, so callers get no signal about whether the entry
    // existed or was removed.
    try {
      CacheUtils.removeCache(cacheName);
    } catch (Exception e) {
      // errors on removal are ignored
    }
  }

  @Override
  public void close() throws IOException {

  }

  @Override
  public String getCacheStr(String cacheName) {
    return CacheUtils.getCacheStr(cacheName);
  }

}
