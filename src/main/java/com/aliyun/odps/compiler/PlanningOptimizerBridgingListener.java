/*
 * Adapts optimizer events to a PlanningListener: post-processing becomes a single splitting
 * notice, and a built pot plan becomes the end notice.
 */
package com.aliyun.odps.compiler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.optimizer.OptimizerListener;

import org.apache.calcite.rel.RelNode;

public class PlanningOptimizerBridgingListener implements OptimizerListener {

    private final PlanningListener planningListener;
    /**
     * True from the first post-process event until the next pot build; repeated post-process calls
     * in that span are ignored.
     */
    private boolean inSplitting;

    public PlanningOptimizerBridgingListener(PlanningListener planningListener) {
        this.planningListener = planningListener;
        this.inSplitting = false;
    }

    @Override
    public void onPostProcess(RelNode plan) {
        // report splitting only once until the pot plan is built
        if (inSplitting) {
            return;
        }
        inSplitting = true;
        planningListener.onSplitting();
    }

    @Override
    public void onPotBuild(Pot.ExecutionPlan pot) {
        inSplitting = false;
        planningListener.onEnd();
    }
}
