/*
 * Abstract Callable base for task steps that share an FsTool and report progress to a
 * TaskCallBackService. Subclasses fill in the task name, step and thread count through the
 * Lombok-generated setters or the protected fields, and use updateCurrentThreadPercent as their
 * progress hook.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import java.util.concurrent.Callable;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public abstract class CallableExecutor implements Callable {
    private static final Logger LOG = LoggerFactory.getLogger(CallableExecutor.class);
    protected static final Integer BUFFER_FLUSH_SIZE = 5 * 1024 * 1024; // 5MB
    protected TaskCallBackService taskCallBackService;
    protected String taskName;
    protected Integer currentStep;
    protected Integer threadCount = 1;
    private Integer processCount = 1;
    protected Double lastProgress = 0D;
    private static final Double DEFAULT_PROGRESS_STEP = 10D;
    protected FsTool fsTool;

    public CallableExecutor(FsTool fsTool){
        this.fsTool = fsTool;
    }

    protected void updateCurrentThreadPercent(Double progress){
        // Reports only when progress is more than 10 above the last reported value, and sends this
        // thread's share of the gain. For example, going from 0 to 25 with four threads sends 6.25
        // and records 25. A skipped report leaves lastProgress unchanged, so a later call retries
        // with the full gain.
        if(progress.compareTo(lastProgress+DEFAULT_PROGRESS_STEP)<=0){
            return;
        }
        LOG.info("Update task {} step {} progress {}", taskName, currentStep, progress);
        if(taskCallBackService==null){
            LOG.warn("Task call back service is null ,skip");
            return;
        }
        if(currentStep==null || taskName==null){
            LOG.warn("Step {} or task name {} is not init, skip upload", currentStep, taskName);
            return;
        }
        Double threadProcess = (progress-lastProgress)/threadCount;
        taskCallBackService.updateTaskProgress(taskName, currentStep, threadProcess);
        lastProgress = progress;
    }
}
