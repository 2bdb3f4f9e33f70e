package com.aliyun.odps.lot.cbo.planner;

import org.apache.calcite.rel.RelNode;

/**
 * Rewrite RelNode into another RelNode.
 */
public interface Rewriter {
  /**
   * Returns the rewritten tree, which may be a different root.
   */
  RelNode rewrite(RelNode relNode);
}
// End Rewriter.java
