package com.aliyun.odps.compiler;

import java.util.List;

/**
 * One task of a data job: its id, sequence number, DDL flag, the tasks it depends on, and its
 * plans.
 */
public interface DataTask {
  String getId();
  int getSeqId();

  boolean isDdl();

  List<? extends DataTask> getDependencies();

  ExecutionPlan getPhysicalPlan();

  ExecutionPlan getLogicalPlan();

  ExecutionPlan getRelPlan(String tdf);
}
