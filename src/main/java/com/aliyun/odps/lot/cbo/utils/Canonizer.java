/*
 * Memoizes digest results per input object in a size-bounded Guava cache, so equal inputs get one
 * shared canonical value. Subclasses supply digest, and callers go through canonize.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;

public abstract class Canonizer<T> {

  private final LoadingCache<Object, T> cache;

  public Canonizer(long capacity) {
    this.cache = CacheBuilder.newBuilder()
        .maximumSize(capacity)
        .build(new CacheLoader<Object, T>() {
          @Override
          public T load(Object o) throws Exception {
            return digest(o);
          }
        });
  }

  protected abstract T digest(Object o);

  public T canonize(Object o) {
    try {
      return cache.get(o);
    } catch (ExecutionException e) {
      // Unwraps the loader's wrapper so the caller sees the digest failure itself, rethrown
      // unchecked.
      throw new RuntimeException(e.getCause());
    }
  }

  /**
   * Drops all memoized digests; later requests recompute them.
   */
  public void clear() {
    cache.invalidateAll();
  }

}
