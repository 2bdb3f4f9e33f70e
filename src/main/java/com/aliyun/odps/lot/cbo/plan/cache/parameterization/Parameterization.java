/*
 * A strategy that returns a shuttle for rewriting a tree's literals, given a RexBuilder and the
 * context it may record constants into.
 */
package com.aliyun.odps.lot.cbo.plan.cache.parameterization;

import com.aliyun.odps.lot.cbo.OdpsRelContext;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexShuttle;

public interface Parameterization {
  RexShuttle shuttle(RexBuilder rexBuilder, OdpsRelContext context);
}
