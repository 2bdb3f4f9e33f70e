/*
 * Default Transport implementation for subclasses to extend: upload and download are unsupported
 * until overridden, init only logs, and the runtime config starts from the builder's default.
 * Progress reporting goes through an optional callback service. It is skipped with a warning
 * unless the service, current step and task name have all been set. A static helper maps a
 * location back to its step number by URI.
 */
package com.alibaba.dt.wuliang.core.transport;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.common.entity.transport.Transport;
import com.alibaba.dt.wuliang.common.entity.transport.TransportRunTimeConfig;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTransport implements Transport {
    private static final Logger LOG = LoggerFactory.getLogger(BaseTransport.class);
    protected TaskCallBackService taskCallBackService;
    /**
     * Starts from a default-built config, and the setter keeps it when given null.
     */
    protected TransportRunTimeConfig transportRunTimeConfig = TransportRunTimeConfig.builder().build();
    protected DebugLevel debugLevel;
    /**
     * Both stay null until a subclass sets them, and while either is null, progress updates are
     * skipped.
     */
    protected Integer currentStep = null;
    protected String taskName = null;

    @Override
    public Long upload(SubTaskContext subTaskContext, String localMsg, String msgKey, SetLocation remoteLocation) throws WuliangException {
        throw new UnsupportedOperationException("Not support now!");
    }

    @Override
    public String download(SubTaskContext subTaskContext, SetLocation remoteLocation, String msgKey) throws WuliangException {
        throw new UnsupportedOperationException("Not support now!");
    }

    @Override
    public void init() {
        LOG.info("Skip init......");
    }

    @Override
    public void setTransportRunTimeConfig(TransportRunTimeConfig transportRunTimeConfig) {
        if (transportRunTimeConfig != null) {
            this.transportRunTimeConfig = transportRunTimeConfig;
        }
    }

    /**
     * Forwards progress for the current step, logging a warning instead of throwing when any
     * needed piece is missing.
     */
    protected void updateTaskStepPercent(Double progress) {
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

    @Override
    public void setTaskCallBackService(TaskCallBackService taskCallBackService) {
        this.taskCallBackService = taskCallBackService;
    }

    /**
     * Scans the subtask's location path for the first entry whose URI equals the location's URI
     * and returns its step key, or null when none matches. The location's URI must be non-null,
     * since equals is called on it.
     */
    public static Integer findSendStep(SubTaskContext subTaskContext, SetLocation location) {
        String targetUri = location.getUri();
        Map<Integer, SetLocation> setLocationList = subTaskContext.getLocationPath();
        for (Integer path : setLocationList.keySet()) {
            String pathValue = setLocationList.get(path).getUri();
            if (targetUri.equals(pathValue)) {
                LOG.info("Find target uri {}  step {} in location path {}", targetUri, path, setLocationList);
                return path;
            }
        }
        return null;
    }
}
