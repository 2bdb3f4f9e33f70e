/*
 * Fills in ideal data size and parallelism for tasks whose id starts with "R" or "J" when the user
 * fixed no instance count for that prefix. execute first returns early on several gates: the
 * feature switch, an applied HBO plan that disables dynamic parallelism, and a job priority on the
 * comma-separated blacklist. For each task, a matching HBO plan entry wins; otherwise the size
 * comes from the configured ideal size scaled by getDecayFactor, and the parallelism from
 * getParallelism. Values already set on a task are never overwritten.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.converter.pot.handler.complexity.ComplexityUtils;
import com.aliyun.odps.lot.cbo.converter.pot.handler.hbo.HBOTaskPlan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.rel.RelNode;

public class DynamicParallelismHandler implements Handler {
    public static final Handler INSTANCE = new DynamicParallelismHandler();

    private DynamicParallelismHandler() {
    }

    @Override
    public void execute(PotConverter.ConvertContext convertContext) {
        OdpsRelContext odpsRelContext = convertContext.getOdpsRelContext();
        OptimizerConfig config = odpsRelContext.getConfig();

        if (!odpsRelContext.getConfig().isDynamicParallelismEnabled()) {
            return;
        }
        boolean hboDisableDp = config.isHBODisableDynamicParallelism();
        // Under the new job conf, the applied flag is read as a string and any value other than
        // "false" counts as applied; the older path asks whether an HBO plan is available instead.
        if (config.enableNewGenJobConf()) {
            String hboApplied = config.get("odps.optimizer.hbo.plan.applied", "false");
            if (!"false".equals(hboApplied)) {
                // HBO生效了，直接退出动态并行度和启发式并行度的流程
                if (hboDisableDp) {
                    return;
                }
            }
        } else {
            if (config.isHBOPlanAvailable()) {
                if (config.isHBODisableDynamicParallelism()) {
                    return;
                }
            }
        }

        Splitter splitter =
                Splitter.on(",").trimResults().omitEmptyStrings();
        Set<String> blackList =
                Sets.newHashSet(splitter.split(config.getBlackListOfDynamicParallelism()));

        String priority = config.getSkynetPriority();
        // An empty priority never matches, so jobs without one are not excluded.
        if (!priority.isEmpty() && blackList.contains(priority)) {
            return;
        }

        Multimap<Pot.Task.Builder, RelNode> task2RelNode = convertContext
                .getTask2RelNode();
        HBOTaskPlan hboTaskPlan = convertContext.getHboTaskPlan();
        Map<String, String> taskId2Sign = convertContext.getTaskId2Sign();
        if (taskId2Sign == null) {
            taskId2Sign = Maps.newHashMap();
        }
        String jobId = config.getJobId();
        for (Pot.Task.Builder task : convertContext.getAllTasks()) {
            boolean allowed = false;
            String taskId = task.getId();
            if (taskId.startsWith("R")) {
                if (config.getUserReducerInstances() <= 0) {
                    allowed = true;
                }
            } else if (taskId.startsWith("J")) {
                if (config.getUserJoinerInstances() <= 0) {
                    allowed = true;
                }
            }
            // 按照规则设置动态并行度, 已经设置的无需重复设置
            if (allowed) {
                if (!task.hasIdealDataSize()) {
                    if (!hboDisableDp && hboTaskPlan != null) {
                        // A fully matched plan is keyed by task id, otherwise by the task's
                        // signature; a task without a signature gets an empty key and skips HBO.
                        String key = hboTaskPlan.getFullMatched() ? taskId
                                : taskId2Sign.getOrDefault(taskId, "");
                        if (!key.isEmpty() && hboTaskPlan.hasPlan(jobId, key)) {
                            // HBO values are in megabytes and are converted to bytes, e.g. 256
                            // becomes 268435456; only a positive result is used.
                            int hboIdealDataSize = hboTaskPlan.getIdealDataSize(jobId, key) * 1024 * 1024;
                            if (hboIdealDataSize > 0) {
                                task.setIdealDataSize(hboIdealDataSize);
                                // Continuing here also skips the parallelism step below, so a task
                                // sized by HBO gets no parallelism from this handler.
                                continue;
                            }
                        }
                    }
                    // Example: ideal size 1000, decay factor 0.45 and minimum 300 give
                    // max(floor(450.0), 300) = 450; a factor of 0.2 would give 300, because the
                    // minimum acts as a floor.
                    int idealDataSize = Math.max(
                            (int) Math.floor(config.getIdealSize()
                                    * getDecayFactor(task, odpsRelContext,
                                    task2RelNode)),
                            config.getMinIdealSize());
                    if (idealDataSize > 0) {
                        task.setIdealDataSize(idealDataSize);
                    }
                }
                if (!task.hasParallelism()) {
                    int parallism = getParallelism(task, odpsRelContext,
                            task2RelNode);
                    if (parallism > 0) {
                        task.setParallelism(parallism);
                    }
                }

            }
        }
    }

    /**
     * Multiplies the decay factors of every node in the task and then the configured adjust
     * factor, so a task with no nodes gets just the adjust factor; 1.0 is returned when estimation
     * is off. Example: factors 0.8 and 0.5 with adjust factor 1.5 give 0.6.
     */
    private double getDecayFactor(Pot.Task.Builder task,
                                  OdpsRelContext odpsRelContext,
                                  Multimap<Pot.Task.Builder, RelNode> task2RelNode) {
        if (!odpsRelContext.getConfig().enableEstimateIdealSize()) {
            return 1.0;
        }
        Collection<RelNode> nodes = task2RelNode.get(task);
        if (task == null) {
            return 1.0;
        }
        double finalFactor = 1.0;
        for (RelNode relNode : nodes) {
            finalFactor = finalFactor * ComplexityUtils.getDecayFactor(relNode);
        }
        return finalFactor * odpsRelContext.getConfig().getAdjustFactor();
    }

    /**
     * A positive configured parallelism is returned as is, and -1 is returned when estimation is
     * off. Otherwise the result is the largest split count among the task's streamline reads,
     * starting from the configured non-positive value, so a task without such reads returns that
     * value and the caller sets nothing. Example: reads with 12 and 30 splits give 30.
     */
    private int getParallelism(Pot.Task.Builder task,
                               OdpsRelContext odpsRelContext,
                               Multimap<Pot.Task.Builder, RelNode> task2RelNode) {
        int parallelism = odpsRelContext.getConfig().getParallelism();
        if (parallelism > 0) {
            return parallelism;
        }
        if (!odpsRelContext.getConfig().isEstimateParallelismEnabled()) {
            return -1;
        }
        Collection<RelNode> nodes = task2RelNode.get(task);
        if (nodes == null) {
            return -1;
        }
        for (RelNode node : nodes) {
            if (node instanceof OdpsPhysicalStreamlineRead) {
                int estimatedParallelism = node.getCluster()
                        .getMetadataQuery().splitCount(node);
                parallelism = Math.max(estimatedParallelism, parallelism);
            }
        }
        return parallelism;
    }
}
