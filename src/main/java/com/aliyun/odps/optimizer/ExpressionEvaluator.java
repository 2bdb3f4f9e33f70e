/*
 * Defines an evaluator that is configured once through set with a PlannerContext. It builds a
 * Calcite expression from a framework config and cluster, derives batch inputs from that
 * expression, and evaluates them in batches of the given size.
 */
package com.aliyun.odps.optimizer;

import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.FrameworkConfig;

public interface ExpressionEvaluator<T> extends Configurable<PlannerContext>  {
  /*
   * Builds an expression and evaluates it over the given batch inputs
   */
  Iterable<BatchExpressionEvaluator.BatchResult> batchEvaluate(
      BiFunction<FrameworkConfig, RelOptCluster, RexNode> exprBuilder,
      Function<RexNode, Iterable<BatchExpressionEvaluator.BatchInput>> batchInputFn,
      int batchSize);
}
