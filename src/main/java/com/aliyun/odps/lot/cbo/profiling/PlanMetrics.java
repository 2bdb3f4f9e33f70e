package com.aliyun.odps.lot.cbo.profiling;

/**
 * Names of the planning metrics reported to the metrics monitor.
 */
public enum PlanMetrics {
  /**
   * The constant names are the metric names sent to the monitor, so renaming a constant renames
   * its metric.
   */
  PLAN_FAILURE,
  PLAN_OPTIMIZATION_LATENCY,
  PLAN_PARTITION_PRUNING_LATENCY,
  PLAN_PARTITION_PRUNING_COUNT
}
