package com.aliyun.odps.lot.cbo.planner;

import org.apache.calcite.rel.RelNode;

/**
 * Interface for implementing RelNode level transformation.
 */
public interface Transformer {
  /**
   * Returns the rewritten tree root, which may be a different node from the input.
   */
  RelNode transform(RelNode root);
}
