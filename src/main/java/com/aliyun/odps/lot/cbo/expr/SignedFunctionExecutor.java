/*
 * Limits inherited Java evaluation to calls whose operator is an OdpsSqlFunction that is both
 * non-builtin and signed.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;

import org.apache.calcite.rex.RexCall;

/**
 * Executes calls to non-builtin signed functions.
 */
public class SignedFunctionExecutor extends JavaExecutor {

  @Override
  public boolean supports(RexCall call) {
    return (call.getOperator() instanceof OdpsSqlFunction)
        && !((OdpsSqlFunction) call.getOperator()).isBuiltin()
        && ((OdpsSqlFunction) call.getOperator()).isSigned();
  }
}
