package com.aliyun.odps.lot.cbo.rel;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexDynamicParam;

/**
 * A reference to a parameter of a lambda expression inside the lambda's body. It is a dynamic
 * parameter whose value the lambda binds at each call; the index numbers the lambda parameters of
 * a statement.
 */
public class LambdaParamRef extends RexDynamicParam {

  public LambdaParamRef(RelDataType type, int index) {
    // To Calcite it is a plain RexDynamicParam; only this class marks it as a lambda parameter.
    super(type, index);
  }
}
