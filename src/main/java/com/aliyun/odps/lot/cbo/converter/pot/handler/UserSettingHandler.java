/*
 * Applies user-configured CPU, memory, parallelism and split size to tasks, chosen by the task
 * kind that each id encodes, and only when the new job-conf option is enabled.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.HBOPlanParser;
import com.aliyun.odps.optimizer.OptimizerConfig;

public class UserSettingHandler implements Handler {
    public static final Handler INSTANCE = new UserSettingHandler();

    @Override
    public void execute(PotConverter.ConvertContext convertContext) {
        OptimizerConfig config = convertContext.getOdpsRelContext().getConfig();
        if (!config.enableNewGenJobConf()) {
            return;
        }

        for (Pot.Task.Builder task: convertContext.getAllTasks()) {
            // -1 marks a setting that has no configured source for this task kind. Only values
            // above zero are written, so a non-positive user value also leaves the task's own
            // setting in place.
            int cpu = -1;
            int mem = -1;
            int instances = -1;
            int idealDataSize = -1;
            // Map tasks get a split size but no parallelism, R and J tasks get instance counts but
            // no split size, and ids matching none of these keep all their settings.
            if (HBOPlanParser.isMapTask(task.getId())) {
                cpu = config.getUserMapCpu();
                mem = config.getUserMapMemory();
                idealDataSize = config.getUserSplitSize();
            } else if (task.getId().startsWith("R")) {
                cpu = config.getUserReduceCpu();
                mem = config.getUserReduceMemory();
                instances = config.getUserReducerInstances();
            } else if (task.getId().startsWith("J")) {
                cpu = config.getUserJoinCpu();
                mem = config.getUserJoinMemory();
                instances = config.getUserJoinerInstances();
            }
            if (cpu > 0) {
                task.setCpu(cpu);
            }
            if (mem > 0) {
                task.setMemory(mem);
            }
            if (instances > 0) {
                task.setParallelism(instances);
            }
            if (idealDataSize > 0) {
                task.setIdealDataSize(idealDataSize);
            }
        }
    }
}
