/*
 * Lombok-generated mutable holder for a container's task state, start and end times, and task
 * type.
 */
package com.alibaba.dt.wuliang.core.engine.k8s;

import com.alibaba.dt.wuliang.common.enums.TaskState;

import java.time.ZonedDateTime;

import lombok.Data;

/**
 * 容器运行状态
 */
@Data
public class ContainerStatus {
    private TaskState state;
    private ZonedDateTime startAt;
    private ZonedDateTime endAt;
    private String taskType;
}
