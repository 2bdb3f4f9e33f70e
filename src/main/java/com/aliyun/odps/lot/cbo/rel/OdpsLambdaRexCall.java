package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableList;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;

/**
 * A lambda expression as an argument of a higher-order function: a call without operands whose
 * operator ({@link OdpsSqlFunction.WrapLambdaSqlFunction}) holds the parameters and the body.
 * The body refers to the parameters through {@link LambdaParamRef}s; the call has the body's type.
 * ProtoExpressions turns it into the body expression with one binding per parameter.
 */
public class OdpsLambdaRexCall extends RexCall {

  /**
   * Has no operands: the parameters and the body live in the operator, so a rewrite that visits
   * only operands never enters the lambda body.
   */
  public OdpsLambdaRexCall(ImmutableList<LambdaParamRef> params, RexNode body) {
    // Takes the body's type, so the lambda is typed as its result.
    super(body.getType(), OdpsSqlFunction.createWrapLambdaSqlFunction(params, body),
        ImmutableList.of());
  }
}
