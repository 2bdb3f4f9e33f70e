/*
 * Rewrites one plan node's expressions with a shuttle and puts the result into its parent at
 * position ordinal.
 */
package com.aliyun.odps.lot.cbo.plan.cache.transform;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexShuttle;

public interface Transform<T extends RelNode> {

  void execute(T node, int ordinal, RelNode parent, RexShuttle shuttle);

}
