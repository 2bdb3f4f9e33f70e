package com.aliyun.odps.optimizer;

import java.util.function.BiFunction;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.tools.FrameworkConfig;

/**
 * Must be configured with a PlannerContext through set before planning; every method builds its
 * plan from planBuilder.
 */
public interface Optimizer<T, R> extends Configurable<PlannerContext> {

  /**
   * 获取指定阶段的 rel plan
   * @param planBuilder 逻辑计划构造函数
   * @param target 目标阶段
   * @return 返回 Calcite rel plan
   */
  RelNode getRelPlan(BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<T>> planBuilder, OptimizeTarget target);

  /**
   * 优化
   * @param planBuilder 逻辑计划构造函数
   * @return 优化后的 Plan Object Tree
   */
  PhysicalPlan<R> optimize(BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<T>> planBuilder);

  /**
   * 推算出实际的runMode
   *
   * @param planBuilder 逻辑计划构造函数
   * @return 优化后的runMode
   */
  RunMode getRunMode(BiFunction<FrameworkConfig, RelOptCluster, LogicalPlan<T>> planBuilder);

  /**
   * Listeners receive callbacks at the stages declared in OptimizerListener.
   */
  void registerListener(OptimizerListener listener);
}
