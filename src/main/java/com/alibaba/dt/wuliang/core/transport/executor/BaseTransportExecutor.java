/*
 * Base class for the OSS and ODPS transport tasks in this package. It holds shared limits (retry
 * count, comma delimiter, the retry level at which the download task logs a mode change) and
 * reports step progress through the callback service, task name and current step it inherits from
 * CallableExecutor.
 */
package com.alibaba.dt.wuliang.core.transport.executor;

import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTransportExecutor extends CallableExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(BaseTransportExecutor.class);

    /**
     * 任务存活时间
     */
    protected final Long KEEP_ALIVE_TIME = 30000L;

    /**
     * 默认文件全限制文件名
     */
    protected static final String DEFAULT_PATH = "/home/admin/temp";

    /**
     * 最大重试次数
     */
    protected final int MAX_RETRY_TIME = 3;

    /**
     * 默认分隔符
     */
    protected static final String DEFAULT_DELIMITER = ",";

    /**
     * 不同读取方式分界层级
     */
    protected final int CHANGE_MODE_LEVEL = 2;

    public BaseTransportExecutor(FsTool fsTool) {
        super(fsTool);
    }

    /**
     * Update task step percent .
     *
     * @param progress
     */
    protected void updateTaskStepPercent(Double progress) {
        // The value is passed on as given. The executors in this package pass an increment,
        // already divided by their split or object count, rather than an absolute percentage.
        LOG.info("Update task {} step {} progress {}", taskName, currentStep, progress);
        if (taskCallBackService == null) {
            LOG.warn("Task call back service is null ,skip");
            return;
        }

        // Both fields must be set before progress can be reported. If either is missing, the
        // update is dropped with a warning and no error.
        if (currentStep == null || taskName == null) {
            LOG.warn("Step {} or task name {} is not init, skip upload", currentStep, taskName);
            return;
        }

        taskCallBackService.updateTaskProgress(taskName, currentStep, progress);
    }

}
