/*
 * Derives the plan-cache key for a query tree and reads, writes or deletes that key's entry in the
 * backend chosen from the context. If a parameterization is configured, literals are first
 * rewritten through its shuttle, so the digest comes from the rewritten tree. Under forced
 * parameterization, queries that differ only in literal values therefore hash alike. getRoot
 * returns the rewritten tree, not the one passed in.
 */
package com.aliyun.odps.lot.cbo.plan.cache;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.plan.cache.backend.CacheBackend;
import com.aliyun.odps.lot.cbo.plan.cache.parameterization.Parameterization;
import com.aliyun.odps.lot.cbo.plan.cache.utils.CacheUtil;
import com.aliyun.odps.lot.cbo.plan.cache.utils.LiteralReplacer;
import com.aliyun.odps.lot.cbo.plan.cache.utils.PlanDigestGenerator;

import org.apache.calcite.rel.RelNode;

public class QueryCache {

  private CacheBackend cacheBackend;

  private String digest;
  
  private RelNode root;

  public QueryCache(RelNode root) {
    OdpsRelContext context = OdpsRelContext.getInstance(root.getCluster());
    this.cacheBackend = CacheUtil.getPlanCache(context);
    Parameterization parameterization = CacheUtil.getParameterization(context);
    // Rewriting happens before the digest so the key reflects the rewritten tree; with
    // ForcedParameterization this also registers the literals as constants in the context.
    this.root = parameterization == null ? root :
        new LiteralReplacer(parameterization.shuttle(root.getCluster().getRexBuilder(), context)).go(root);
    this.digest = PlanDigestGenerator.getDigest(this.root);
  }

  public CachedData getCache() {
    return cacheBackend.getPlan(digest);
  }

  public void updateCache(CachedData cachedData) {
    cacheBackend.updatePlan(digest, cachedData);
  }

  public void clearCache() {
    cacheBackend.deletePlan(digest);
  }

  public RelNode getRoot() {
    return root;
  }
}
