/*
 * Swaps every literal the shuttle visits for a dynamic parameter and records the literal's value
 * in the context, so the rewritten tree no longer carries literal values and the values can be
 * restored later by index.
 */
package com.aliyun.odps.lot.cbo.plan.cache.parameterization;

import com.aliyun.odps.lot.cbo.OdpsRelContext;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;

/**
 *  Forced parameterization will replace all literal in query tree.
 */
public class ForcedParameterization implements Parameterization {

  @Override
  public RexShuttle shuttle(RexBuilder rexBuilder, OdpsRelContext context) {
    return new RexShuttle() {
      @Override
      public RexNode visitLiteral(RexLiteral literal) {
        // Registering first and then taking size minus one makes the parameter index the literal's
        // position in the constant list; for example, the third literal visited gets index 2.
        context.registerConstant(literal);
        return rexBuilder.makeDynamicParam(literal.getType(),
            context.getConstantListSize() - 1);
      }
    };
  }
}
