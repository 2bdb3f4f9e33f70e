package com.aliyun.odps.optimizer;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Stages at which a plan or run mode can be requested from the optimizer.
 */
public enum  OptimizeTarget {
  INITIAL_REL_PLAN,  // 初始 rel plan
  PRE_PROCESS_REL_PLAN, // pre节点优化后的 rel plan
  MAIN_PROCESS_REL_PLAN,  // main节点上优化后的 rel plan
  POST_PROCESS_REL_PLAN, // post节点优化后的 rel plan
  PHYSICAL_POT_PLAN, // plan object tree 结构
  RUN_MODE;  // runMode, 优化器判定的 plan runMode

  /**
   * The stages whose result is a Calcite rel plan, unlike the POT and run mode targets.
   */
  public static final Set<OptimizeTarget> REL_PLAN_FAMILY =
      ImmutableSet.of(
          INITIAL_REL_PLAN,
          PRE_PROCESS_REL_PLAN,
          MAIN_PROCESS_REL_PLAN,
          POST_PROCESS_REL_PLAN
      );
}
