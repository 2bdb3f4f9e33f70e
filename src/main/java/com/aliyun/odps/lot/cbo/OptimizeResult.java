/*
 * Carries the outcome of one optimization: the physical plan over Pot.ExecutionPlan, the run mode
 * chosen for it, and the logical plan the optimizer started from. All three are set in the
 * constructor and read through getters, with no setters.
 */
package com.aliyun.odps.lot.cbo;

import alsario.odps.pot.Pot;

import com.aliyun.odps.optimizer.PhysicalPlan;
import com.aliyun.odps.optimizer.RunMode;

import org.apache.calcite.rel.RelNode;

public class OptimizeResult {
  private PhysicalPlan<Pot.ExecutionPlan> physicalPlan;
  private RunMode runMode;
  private RelNode initialLogicalPlan;

  public OptimizeResult(PhysicalPlan<Pot.ExecutionPlan> physicalPlan,
                           RunMode runMode, RelNode initialLogicalPlan) {
     this.physicalPlan = physicalPlan;
     this.runMode = runMode;
     this.initialLogicalPlan = initialLogicalPlan;
  }

  public PhysicalPlan<Pot.ExecutionPlan> getPhysicalPlan() {
    return physicalPlan;
  }

  public RunMode getRunMode() {
    return runMode;
  }

  public RelNode getInitialLogicalPlan() {
    return initialLogicalPlan;
  }
}
