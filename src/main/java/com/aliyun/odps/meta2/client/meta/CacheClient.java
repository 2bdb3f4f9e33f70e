package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.meta.exception.MetaException;

import java.io.IOException;

/**
 * Cache metadata access, separate from cluster metadata.
 */
public interface CacheClient {

  /**
   * Get the meta of cache table.
   */
  Cache getCache(String cacheName) throws MetaException;

  /**
   * return whether the cacheName exists.
   */
  boolean hasCache(String cacheName);

  /**
   * delete the cacheName
   */
  void deleteCache(String cacheName);

  /**
   * Release all resources. The client can't be used after close
   */
  void close() throws IOException;
}
