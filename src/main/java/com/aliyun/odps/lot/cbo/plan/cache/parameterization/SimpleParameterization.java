/*
 * Its shuttle can never be obtained: the call throws UnsupportedOperationException at once, so
 * anything that requests it fails.
 */
package com.aliyun.odps.lot.cbo.plan.cache.parameterization;

import com.aliyun.odps.lot.cbo.OdpsRelContext;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexShuttle;

/**
 * Simple parameterization; not supported yet.
 */
public class SimpleParameterization implements Parameterization{
  @Override
  public RexShuttle shuttle(RexBuilder rexBuilder, OdpsRelContext context) {
    throw new UnsupportedOperationException();
  }
}
