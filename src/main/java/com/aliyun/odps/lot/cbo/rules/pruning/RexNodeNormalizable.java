/*
 * Contract for rewriting a row expression into a normalized form with a RexBuilder.
 */
package com.aliyun.odps.lot.cbo.rules.pruning;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;

public interface RexNodeNormalizable {
  RexNode normalize(RexBuilder rexBuilder, RexNode rexNode);
}
