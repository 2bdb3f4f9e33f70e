/*
 * Keeps plans in one static Guava cache bounded at 2000 entries and shared by every instance.
 * Plans stored through one backend are therefore seen by all the others.
 */
package com.aliyun.odps.lot.cbo.plan.cache.backend;

import com.aliyun.odps.lot.cbo.plan.cache.CachedData;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * Store plan cache on memory(Guava cache)
 */
public class MemoryCacheBackend implements CacheBackend {

  /**
   * Guava evicts entries by size once the bound is reached, so a later getPlan may miss a plan
   * that was stored earlier.
   */
  private static final Cache<String, CachedData> EXECUTION_PLAN_CACHE = CacheBuilder.newBuilder()
      .maximumSize(2000L).build();

  public MemoryCacheBackend() {
  }

  @Override
  public CachedData getPlan(String signature) {
    // Returns null on a miss instead of throwing.
    return EXECUTION_PLAN_CACHE.getIfPresent(signature);
  }

  @Override
  public void deletePlan(String signature) {
    EXECUTION_PLAN_CACHE.invalidate(signature);
  }

  @Override
  public void updatePlan(String signature, CachedData plan) {
    // Overwrites any existing entry for the same signature.
    EXECUTION_PLAN_CACHE.put(signature, plan);
  }
}
