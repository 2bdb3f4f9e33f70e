package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

/**
 * Shuffle 子任务
 */
public class ShuffleSubTask extends RequestSubTask<TaskRequest> {
    /**
     * Base TaskRequest: Gson skips request fields that this class does not declare.
     */
    @Override
    protected Class<TaskRequest> requestClass() {
        return TaskRequest.class;
    }
}
