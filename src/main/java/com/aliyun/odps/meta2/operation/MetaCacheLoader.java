/*
 * Looks up a cache entry by id through CacheClient inside a JNI profiling scope and returns it, or
 * null when absent; the parent argument is not used.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.CacheClient;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaCacheLoader implements Loader<Cache, Odps>{
  private CacheClient cacheClient;
  private static final Log LOG = LogFactory.getLog(MetaCacheLoader.class);

  @Inject
  public MetaCacheLoader(CacheClient cacheClient) {
    this.cacheClient = cacheClient;
  }

  @Override
  public Cache load(Odps parent, String id) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.jni(MetaMetrics.JNI_GET_CACHE, LOG)) {
      Cache cache = cacheClient.getCache(id);
      // A miss gives null to the caller rather than an exception.
      if (cache == null) {
        // records the cache miss inside the lookup profiling scope
        try (MetaProfiling ignoreInternal = MetaProfiling.jni(MetaMetrics.JNI_GET_CACHE_MISSING, LOG)) {
          // Returning here closes the inner miss scope first and then the outer lookup scope.
          return null;
        }
      }
      return cache;
    }
  }
}
