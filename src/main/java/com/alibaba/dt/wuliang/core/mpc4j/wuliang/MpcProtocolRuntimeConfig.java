/*
 * Mutable holder for one protocol run: task request, data paths, standalone flags and selected
 * columns, with Lombok supplying setters.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import java.util.List;

import lombok.Data;

/**
 * MpcProtocolRuntimeConfig
 *
 */
@Data
public class MpcProtocolRuntimeConfig {

    public TaskRequest taskRequest;

    public String jobDataPath;

    /**
     * Both flags start false, so their getters return false until set.
     */
    public Boolean isStandalone = false;

    public Boolean isStandaloneDebug = false;

    public String customDataPath;

    /**
     * select 的列
     */
    List<String> columns;

    public TaskRequest getTaskRequest() {
        return taskRequest;
    }

    public String getJobDataPath() {
        return jobDataPath;
    }

    public Boolean getIsStandalone() {
        return isStandalone;
    }

    public Boolean getIsStandaloneDebug() {
        return isStandaloneDebug;
    }

    public String getCustomDataPath() {
        return customDataPath;
    }

    public List<String> getColumns() {
        return columns;
    }
}
