/*
 * Planner executor configured with an OdpsRelContext that reports which calls it can fold singly
 * or in batches and builds batch evaluators for them.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.optimizer.Configurable;

import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.rex.RexCall;

public interface OdpsExecutor extends RelOptPlanner.Executor, Configurable<OdpsRelContext> {
  boolean supports(RexCall call);

  boolean supportsBatch(RexCall call);

  BatchFunctionEvaluator createBatchReducer(RexCall call, int batchSize);
}
