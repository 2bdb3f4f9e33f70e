/*
 * Holds a cached execution plan together with a use count, creation time and lifecycle. At
 * construction it also works out whether the plan was built under parameterization by reading that
 * setting from the plan's own environment.
 */
package com.aliyun.odps.lot.cbo.plan.cache;

import alsario.odps.pot.Pot;

/**
 * Metadata for execution plan
 */
public class CachedData {

  private Pot.ExecutionPlan plan;

  // How many times the plan is used, default to 0.
  private int visits;

  // Creation time in physical plan cache.
  private long createTime;

  // Invalid after this time.
  private int lifeCycle;

  /**
   * Computed once in each constructor from the plan's environment and never updated afterwards.
   */
  private boolean isParameterized;

  /**
   * Lifecycle given to entries built with the two-argument constructor.
   */
  private final int DEFAULT_LIFECYCLE = 7;

  public CachedData(Pot.ExecutionPlan plan, int visits, long createTime, int lifeCycle) {
    this.plan = plan;
    this.visits = visits;
    this.createTime = createTime;
    this.lifeCycle = lifeCycle;
    // Must come after plan is assigned, since checkParameterized reads the plan's environment; a
    // null plan throws here.
    this.isParameterized = checkParameterized();
  }
  public CachedData(Pot.ExecutionPlan plan, long createTime) {
    this.plan = plan;
    this.visits = 0;
    this.createTime = createTime;
    this.lifeCycle = DEFAULT_LIFECYCLE;
    this.isParameterized = checkParameterized();
  }
  public Pot.ExecutionPlan getPlan() {
    return this.plan;
  }
  public int getVisits() {
    return this.visits;
  }
  public long getCreateTime() {
    return this.createTime;
  }
  public int getLifeCycle() {
    return this.lifeCycle;
  }
  public boolean isParameterized() {
    return this.isParameterized;
  }

  /**
   * The first matching key decides: "none" in any case gives false, any other value gives true,
   * and a missing key gives false. Example: "NONE" gives false and "forced" gives true.
   */
  private boolean checkParameterized() {
    for (Pot.ExecutionPlan.Environment env : plan.getEnvironmentList()) {
      if (env.getKey().equals("odps.optimizer.plan.cache.parameterization")) {
        return !env.getValue().equalsIgnoreCase("none");
      }
    }
    return false;
  }
}
