/*
 * Sets a task's CPU to the configured ideal CPU when that value is positive, the task has no CPU
 * yet, and the user-set CPU matching the task id prefix ("M", "R" or "J", checked against
 * getUserMapCpu, getUserReduceCpu and getUserJoinCpu respectively) is not positive. Tasks with any
 * other prefix are left unchanged.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;

public class CpuHandler implements Handler {
    public static final Handler INSTANCE = new CpuHandler();

    private CpuHandler() {

    }

    @Override
    public void execute(PotConverter.ConvertContext convertContext) {
        OdpsRelContext odpsRelContext = convertContext.getOdpsRelContext();
        int idealCpu = odpsRelContext.getConfig().getIdealCpu();

        if (idealCpu <= 0) {
            return;
        }

        for (Pot.Task.Builder task : convertContext.getAllTasks()) {
            // A CPU already present on the task takes priority over the ideal value.
            if (task.hasCpu()) {
                continue;
            }

            boolean allowed = false;
            if (task.getId().startsWith("M")) {
                if (odpsRelContext.getConfig().getUserMapCpu() <= 0) {
                    allowed = true;
                }
            } else if (task.getId().startsWith("R")) {
                if (odpsRelContext.getConfig().getUserReduceCpu() <= 0) {
                    allowed = true;
                }
            } else if (task.getId().startsWith("J")) {
                if (odpsRelContext.getConfig().getUserJoinCpu() <= 0) {
                    allowed = true;
                }
            }

            if (allowed) {
                task.setCpu(idealCpu);
            }
        }
    }
}
