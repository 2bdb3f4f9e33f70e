/*
 * Base engine that keeps the current thread's task name and step, a Gson instance, the callback
 * service, the output connection and the sub-task runtime config for concrete engines. The
 * callback service and output connection are injected through setters. updateTaskInstanceId reads
 * the thread's task name and step and reports a new instance ID through the callback, so the
 * running thread should set both thread locals first. The two lookup methods return the first
 * dataset in a list whose data role matches.
 */
package com.alibaba.dt.wuliang.core.engine.impl;

import com.alibaba.dt.wuliang.api.dto.job.DataSetDto;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.Engine;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.common.enums.DataSetRole;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.alibaba.dt.wuliang.common.enums.ProtocolRole;
import com.google.gson.Gson;

import java.util.List;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象引擎
 */
@Data
public abstract class AbstractEngine implements Engine {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractEngine.class);

    private static final Logger SCHEDULE_LOG =
            LoggerFactory.getLogger(LogFileEnum.JOB_SCHEDULE.getName());

    /**
     * Holds the task name for each executing thread; close() removes it for the calling thread.
     */
    protected ThreadLocal<String> taskIdThreadLocal = new ThreadLocal<>();

    /**
     * Holds the step number for each thread, sent together with the task name when the instance ID
     * is reported.
     */
    protected ThreadLocal<Integer> stepThreadLocal = new ThreadLocal<>();

    protected Gson gson = new Gson();

    protected TaskCallBackService taskCallBackService;

    protected Connection outputConnection;

    protected SubTaskRuntimeConfig subTaskRuntimeConfig;

    @Override
    public DebugLevel getDebugLevel() {
        // Throws NullPointerException if no runtime config has been set yet.
        return this.subTaskRuntimeConfig.getDebugLevel();
    }

    @Override
    public void setTaskCallbackService(TaskCallBackService taskCallbackService) {
        this.taskCallBackService = taskCallbackService;
    }

    @Override
    public void setOutputConnection(Connection outputConnection) {
        this.outputConnection = outputConnection;
    }

    @Override
    public void close() {
        this.taskIdThreadLocal.remove();
    }

    /**
     * 更新任务执行实例ID表示
     */
    protected void updateTaskInstanceId(String instanceId) {
        // With no callback service set, the update is skipped without logging.
        if (this.taskCallBackService != null) {
            try {
                // Both values are null if this thread never set them, and they are passed on
                // unchanged.
                String taskName = this.taskIdThreadLocal.get();
                Integer step = this.stepThreadLocal.get();
                this.taskCallBackService.updateTaskAttemptInstanceId(taskName, step, instanceId);

            } catch (Exception e) {
                // 仅打印日志，异常情况下不阻断
                LOG.error("Error update task instanceId ", e);
            }

        }
    }

    /**
     * 根据dataRole获取dataset实例
     */
    public DataSetDto getDataSetDtoByDataSetRole(List<DataSetDto> dataSetDtos, DataSetRole dataSetRole) {
        DataSetDto result = null;
        for (DataSetDto currDataSetDto : dataSetDtos) {
            // Returns the first match, or null for an empty list or no match; a dataset whose role
            // is null throws NullPointerException here.
            if (currDataSetDto.getDataRole().equals(dataSetRole.getType())) {
                result = currDataSetDto;
                break;
            }
        }

        return result;
    }

    /**
     * 根据protocolRole获取dataset实例
     */
    public DataSetDto getDataSetDtoByProtocolRole(List<DataSetDto> dataSetDtos, ProtocolRole protocolRole) {
        DataSetDto result = null;

        // A RECEIVER gets the ACTIVE dataset and a SENDER gets the PASSIVE one. Given [PASSIVE,
        // ACTIVE], RECEIVER yields the second entry. Any other protocol role returns null.
        if (protocolRole.equals(ProtocolRole.RECEIVER)) {
            for (DataSetDto currDataSetDto : dataSetDtos) {
                if (currDataSetDto.getDataRole().equals(DataSetRole.ACTIVE.getType())) {
                    result = currDataSetDto;
                    break;
                }
            }
        } else if (protocolRole.equals(ProtocolRole.SENDER)) {
            for (DataSetDto currDataSetDto : dataSetDtos) {
                if (currDataSetDto.getDataRole().equals(DataSetRole.PASSIVE.getType())) {
                    result = currDataSetDto;
                    break;
                }
            }
        }

        return result;
    }

}
