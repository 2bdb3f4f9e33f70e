/*
 * Fills the backend contract with operations that all throw UnsupportedOperationException, so any
 * lookup, update or delete through this backend fails at run time.
 */
package com.aliyun.odps.lot.cbo.plan.cache.backend;

import com.aliyun.odps.lot.cbo.plan.cache.CachedData;

/**
 * Plan cache backend on OTS; not supported yet.
 */
public class OtsCacheBackend implements CacheBackend {

  public OtsCacheBackend() {
  }

  @Override
  public CachedData getPlan(String signature) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void deletePlan(String signature) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void updatePlan(String signature, CachedData plan) {
    throw new UnsupportedOperationException();
  }
}
