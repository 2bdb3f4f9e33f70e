/*
 * Receives callbacks as an optimization runs, from the start, through the initial, pre, main and
 * post rel plans, to conversion and the built execution plan; every callback defaults to doing
 * nothing.
 */
package com.aliyun.odps.optimizer;

import alsario.odps.pot.Pot;

import org.apache.calcite.rel.RelNode;

public interface OptimizerListener {
  default void onBegin() {}
  default void onInitialPlanGenerate(RelNode plan) {}
  default void onPreProcess(RelNode plan) {}
  default void onMainProcess(RelNode plan) {}
  default void onPostProcess(RelNode plan) {}
  default void onPotConvert(RelNode plan) {}
  default void onPotBuild(Pot.ExecutionPlan pot) {}
}
