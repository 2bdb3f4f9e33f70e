/*
 * Has RequestSubTask read this subtask's request JSON as a plain TaskRequest, adding no fields of
 * its own.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

/**
 * Intersection 子任务
 */
public class IntersectionSubTask extends RequestSubTask<TaskRequest> {
    @Override
    protected Class<TaskRequest> requestClass() {
        return TaskRequest.class;
    }
}
