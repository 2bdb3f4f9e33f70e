package com.aliyun.odps.optimizer;

public interface LogicalPlan<T> {
  T getPlan();
}
