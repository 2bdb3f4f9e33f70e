/*
 * Contract for aggregate functions, whose resolve must return an aggregation-specific resolved
 * signature.
 */
package com.aliyun.odps.compiler.function;

import java.util.Collection;

/**
 * 聚合函数
 */
public interface AggregationFunction  extends Function{
  /**
   * Defaults to true here, while the traits annotation defaults to false.
   */
  default boolean isOrderSensitive(){
    return true;
  }

  default boolean[] ignoreNulls(){ return new boolean[]{false}; }
  /**
   * 按参数类型解析函数的返回值类型
   */
  @Override
  ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo arguments,
                                               Collection<FunctionResolveException> resolveErrors);

}
