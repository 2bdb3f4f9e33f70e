package com.aliyun.odps.lot.cbo.plan.cache.utils;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.sql.SqlExplainLevel;

/**
 * The key a plan is cached under: its explain text with digest attributes and no node ids, so equal
 * plans built in different queries share a key.
 */
public final class PlanDigestGenerator {

  private PlanDigestGenerator() {
  }

  public static String getDigest(RelNode root) {
    // Node ids are left out, but anything a node explains, hints included, changes the key.
    return RelOptUtil.toString(root, SqlExplainLevel.DIGEST_ATTRIBUTES);
  }
}
