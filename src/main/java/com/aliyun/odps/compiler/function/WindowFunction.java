/*
 * Window function contract: it states how far ORDER BY is required and whether windowing is
 * allowed, and it narrows resolve to return an aggregation signature.
 */
package com.aliyun.odps.compiler.function;

import java.util.Collection;

public interface WindowFunction extends Function {
  /**
   * 此窗口函数对Order By的要求程度
   */
  RequirementLevel orderByRequirement();

  /**
   * 该函数是否允许开窗
   */
  boolean allowWindowing();

  /**
   * 解析窗口函数
   */
  @Override
  ResolvedAggregationFunctionSignature resolve(
      final FunctionArgumentsInfo info,
      final Collection<FunctionResolveException> externalErrorCollector);
}
