package com.aliyun.odps.lot.cbo.plan.cache.backend;

import com.aliyun.odps.lot.cbo.plan.cache.CachedData;

/**
 * Storage backend for plan cache
 *   [Key] Signature of RelNode
 *   [Value] ExecutionPlan and metadata
 */
public interface CacheBackend {

  /**
   * Implementations may return null for an unknown signature.
   */
  CachedData getPlan(String signature);
  void deletePlan(String signature);
  void updatePlan(String signature, CachedData plan);
}
