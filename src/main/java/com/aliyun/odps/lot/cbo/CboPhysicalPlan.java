package com.aliyun.odps.lot.cbo;

import alsario.odps.pot.Pot;

import com.aliyun.odps.optimizer.PhysicalPlan;
import com.aliyun.odps.optimizer.PlanDetail;

/**
 * Holds the execution plan and PlanDetail given to the constructor and returns both through the
 * PhysicalPlan getters; they are never reassigned afterwards.
 */
public class CboPhysicalPlan implements PhysicalPlan<Pot.ExecutionPlan> {

    private Pot.ExecutionPlan plan;
    private PlanDetail detail;

    public CboPhysicalPlan(Pot.ExecutionPlan plan, PlanDetail detail) {
        this.plan = plan;
        this.detail = detail;
    }

    @Override
    public Pot.ExecutionPlan getPlan() {
        return plan;
    }


    @Override
    public PlanDetail getDetail() {
        return detail;
    }

}
