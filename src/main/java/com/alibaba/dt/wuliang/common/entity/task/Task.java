package com.alibaba.dt.wuliang.common.entity.task;

import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.alibaba.dt.wuliang.common.enums.TaskState;

/**
 * 任务
 */
public interface Task {
    String getTaskName();

    TaskState getState();

    SubTaskType getType();
}
