/*
 * Base for load executors that reports step progress through a task callback and builds the
 * comma-terminated header lines that subclasses write before their rows. The taskCallBackService,
 * taskName and currentStep fields belong to CallableExecutor. A subclass must fill them, as
 * Common2LocalLoadExecutor's constructor does, before any progress can be sent.
 */
package com.alibaba.dt.wuliang.core.loader.executor.callable;

import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseEncryptLoadExecutor extends CallableExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(BaseEncryptLoadExecutor.class);

    public BaseEncryptLoadExecutor(FsTool fsTool) {
        super(fsTool);
    }

    /**
     * 更新每个进度百分比
     * */
    protected void updateTaskStepPercent(Double progress) {
        // Sends the value only when the callback, the step and the task name are all set.
        // Otherwise it logs a warning and drops it, so a missing callback never fails the load.
        LOG.info("Update task {} step {} progress {}", taskName, currentStep, progress);
        if (taskCallBackService == null) {
            LOG.warn("Task call back service is null ,skip");
            return;
        }
        if (currentStep == null || taskName == null) {
            LOG.warn("Step {} or task name {} is not init, skip upload", currentStep, taskName);
            return;
        }
        taskCallBackService.updateTaskProgress(taskName, currentStep, progress);
    }

    /**
     * Every field is followed by a comma, so the line ends with ',' before the separator; for
     * example, mapping m, index i and append [a,b] give "m,i,a,b,". The mapping name appears only
     * when idKey is also non-null.
     */
    public String buildHeader(String mappingId, String indexId, List<String> idKey, List<String> append) {
        StringBuilder header = new StringBuilder();
        if (mappingId != null && idKey != null) {
            header.append(mappingId);
            header.append(",");
        }
        if (indexId != null) {
            header.append(indexId);
            header.append(",");
        }
        if (append != null) {
            for (String appendKey : append) {
                header.append(appendKey);
                header.append(",");
            }
        }
        header.append(System.lineSeparator());
        return header.toString();
    }
    /**
     * Header for the init file: the index name, then each id column name in place of the mapping
     * name, then the append columns, each followed by a comma; mappingId is not read.
     */
    public String buildInitHeader(String mappingId, String indexId, List<String> idKey, List<String> append) {
        StringBuilder header = new StringBuilder();
        if (indexId != null) {
            header.append(indexId);
            header.append(",");
        }
        if (idKey != null) {
            for (String appendKey : idKey) {
                header.append(appendKey);
                header.append(",");
            }
        }
        if (append != null) {
            for (String appendKey : append) {
                header.append(appendKey);
                header.append(",");
            }
        }
        header.append(System.lineSeparator());
        return header.toString();
    }
}
