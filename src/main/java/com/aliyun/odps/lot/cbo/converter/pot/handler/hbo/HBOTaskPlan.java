/*
 * Stores per-task resource values parsed from an HBO plan, indexed by job id and then task name,
 * plus a flag saying whether the plan matched the job's task list exactly. The resource getters
 * dereference the entry directly and assume it exists, so callers check hasPlan first, as
 * HBOHandler does. No method here fills multiOutputTasks or jobRunningTime, so hasMultiOutput
 * returns false and getJobRunningTime returns -1 for any input.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.hbo;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HBOTaskPlan {
  /**
   * Resource information of tasks.
   * Format: {jobId1: {taskNameA: resourceA, taskNameB: resourceB, ...}, jobId2: ...}
   */
  private Map<String, Map<String, TaskResource>> hboPlan = null;

  /**
   * Tasks with multiple outputs.
   * Format: {jobId1: [taskNameA, taskNameB, ...], jobId2: ...}
   */
  private Map<String, Set<String>> multiOutputTasks = null;

  /**
   * Running time of each job.
   * Format: {jobId1: time1, jobId2: time2, ...}
   */
  private Map<String, Integer> jobRunningTime = null;

  /**
   * True if original hbo plan is matched with signature;
   * False if hbo plan is matched approximately.
   */
  private boolean fullMatched;

  public HBOTaskPlan() {
    hboPlan = Maps.newHashMap();
    multiOutputTasks = Maps.newHashMap();
    jobRunningTime = Maps.newHashMap();
    fullMatched = false;
  }

  /**
   * The inner map for a job is created on its first task. The first resource stored for a task
   * name is kept, and later adds for the same job and task are ignored.
   */
  public void addTaskResource(String jobId, String taskName, TaskResource taskResource) {
    if (!hboPlan.containsKey(jobId)) {
      hboPlan.put(jobId, new HashMap<String, TaskResource>());
    }

    if (!hboPlan.get(jobId).containsKey(taskName)) {
      hboPlan.get(jobId).put(taskName, taskResource);
    }
  }

  /**
   * Throws NullPointerException when the job or task has no entry, like the other resource getters
   * below.
   */
  public int getCpu(String jobId, String taskName) {
    return hboPlan.get(jobId).get(taskName).getCpu();
  }

  public int getMemory(String jobId, String taskName) {
    return hboPlan.get(jobId).get(taskName).getMem();
  }

  public int getInstance(String jobId, String taskName) {
    return hboPlan.get(jobId).get(taskName).getInstance();
  }

  public int getHistoryInstance(String jobId, String taskName) {
    return hboPlan.get(jobId).get(taskName).getHistoryInstance();
  }

  public int getIdealDataSize(String jobId, String taskName) {
    return hboPlan.get(jobId).get(taskName).getIdealDataSize();
  }

  public double getOutputRecords(String jobId, String taskName) {
    return hboPlan.get(jobId).get(taskName).getOutputRecords();
  }

  public double getOutputBytes(String jobId, String taskName) {
    return hboPlan.get(jobId).get(taskName).getOutputBytes();
  }

  public Map<String, Integer> getRunningTime(String jobId, String taskName) {
    return hboPlan.get(jobId).get(taskName).getRunningTime();
  }

  public int getJobRunningTime(String jobId) {
    // Returns -1 when no running time is recorded for the job.
    return jobRunningTime.getOrDefault(jobId, -1);
  }

  /**
   * Returns false for an unknown job id or task name, including the null taskId that HBOHandler
   * passes when a task has no signature.
   */
  public boolean hasPlan(String jobId, String taskName) {
    if (hboPlan == null) {
      return false;
    } else {
      return hboPlan.containsKey(jobId) && hboPlan.get(jobId).containsKey(taskName);
    }
  }

  public boolean hasMultiOutput(String jobId, String taskName) {
    if (multiOutputTasks == null) {
      return false;
    }

    return multiOutputTasks.containsKey(jobId) && multiOutputTasks.get(jobId).contains(taskName);
  }

  /**
   * Set to true only by the exact-match parse; plans built otherwise keep the constructor's false.
   */
  public void setFullMatched(boolean fullMatched) {
    this.fullMatched = fullMatched;
  }

  public boolean getFullMatched() {
    return fullMatched;
  }
}
