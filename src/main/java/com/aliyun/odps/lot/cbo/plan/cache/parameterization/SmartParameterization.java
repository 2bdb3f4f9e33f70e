/*
 * Returns a shuttle without error, but visiting any literal throws UnsupportedOperationException.
 * Only expressions with no literals pass through it, and any literal makes the rewrite fail.
 */
package com.aliyun.odps.lot.cbo.plan.cache.parameterization;

import com.aliyun.odps.lot.cbo.OdpsRelContext;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;

/**
 * Smart parameterization; literals are not supported yet.
 */
public class SmartParameterization  implements Parameterization {

  @Override
  public RexShuttle shuttle(RexBuilder rexBuilder, OdpsRelContext context) {
    return new RexShuttle() {
      @Override
      public RexNode visitLiteral(RexLiteral literal) {
        throw new UnsupportedOperationException();
      }
    };
  }
}
