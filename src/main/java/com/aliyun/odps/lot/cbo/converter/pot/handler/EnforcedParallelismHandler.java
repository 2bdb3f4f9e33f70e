/*
 * Copies the expected parallelism carried by rel nodes onto their task as enforced parallelism.
 * The first positive value found for a task is set, and later nodes with the same value change
 * nothing. A different positive value, including one that differs from a value already on the
 * task, aborts with a RuntimeException. Null and non-positive values are skipped.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import org.apache.calcite.rel.RelNode;

public class EnforcedParallelismHandler implements Handler {
    public static final Handler INSTANCE = new EnforcedParallelismHandler();

    private EnforcedParallelismHandler() {
    }

    @Override
    public void execute(PotConverter.ConvertContext ctx) {
        for (Pot.Task.Builder task : ctx.getAllTasks()) {
            for (RelNode n : ctx.getTask2RelNode().get(task)) {
                Integer expectedParallelism = OdpsRelOptUtils.getExpectedParallelism(n);
                // Read again for every node, so a value set by an earlier node of the same task is
                // the one compared against.
                Integer parallelism = task.hasEnforcedParallelism() ? task.getEnforcedParallelism() : null;
                if (expectedParallelism != null && expectedParallelism > 0) {
                    if (parallelism == null) {
                        task.setEnforcedParallelism(expectedParallelism);
                    } else if (!parallelism.equals(expectedParallelism)) {
                        throw new RuntimeException(String.format("Task %s has been enforcely set twice with different parallelism (%d, %d), something wrong happend.",
                                task.getId(),
                                parallelism,
                                expectedParallelism));
                    }
                }
            }
        }
    }
}
