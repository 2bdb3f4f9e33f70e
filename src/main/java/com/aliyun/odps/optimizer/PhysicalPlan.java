/*
 * Exposes an optimized plan together with its plan detail.
 */
package com.aliyun.odps.optimizer;

public interface PhysicalPlan<T> {
  T getPlan();
  PlanDetail getDetail();
}
