package com.alibaba.dt.wuliang.common.entity.task;

import com.alibaba.dt.wuliang.common.enums.SubTaskType;

import lombok.Data;

/**
 * 引擎执行的任务请求基类, 每个子任务类型对应一个子类
 */
@Data
public class TaskRequest {
    /**
     * 子任务上下文
     */
    private SubTaskContext subTaskContext;
    /**
     * 子任务次序
     */
    private Integer step;
    /**
     * 子任务类型, 引擎据此选择执行器
     */
    private SubTaskType subTaskType;
}
