package com.alibaba.dt.wuliang.core.engine.odps.mapreduce.job.resource.config.psi;

import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.aliyun.odps.Odps;

/**
 * The test's job config of the DH PSI map-reduce job, found and called by MapReduceFactory.
 */
public class DhPsiJobConfig {
    /**
     * Returns "psi <input uri> -> <output uri>", so input a and output b give "psi a -> b".
     */
    public static String generateConfig(Odps odps, SubTaskContext subTaskContext) {
        return "psi " + subTaskContext.getInputSet().getUri() + " -> " + subTaskContext.getOutputSet().getUri();
    }
}
