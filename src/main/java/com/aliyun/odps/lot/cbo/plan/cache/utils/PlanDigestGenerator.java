package com.aliyun.odps.lot.cbo.plan.cache.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.externalize.RelWriterImpl;
import org.apache.calcite.sql.SqlExplainLevel;

/**
 * The key a plan is cached under: its explain text with all attributes and no node ids, so equal
 * plans built in different queries share a key.
 */
public final class PlanDigestGenerator {

  private PlanDigestGenerator() {
  }

  public static String getDigest(RelNode root) {
    StringWriter sw = new StringWriter();
    RelWriterImpl writer =
        new RelWriterImpl(new PrintWriter(sw), SqlExplainLevel.ALL_ATTRIBUTES, false);
    root.explain(writer);
    return sw.toString();
  }
}
