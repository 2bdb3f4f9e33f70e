/*
 * Has RequestSubTask read this subtask's request JSON as a plain TaskRequest with no extra fields.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

/**
 * JoinPayload 子任务
 */
public class JoinPayloadSubTask extends RequestSubTask<TaskRequest> {
    @Override
    protected Class<TaskRequest> requestClass() {
        return TaskRequest.class;
    }
}
