/*
 * Has RequestSubTask deserialize this subtask's request JSON into a K8sBatchJobRequest, the class
 * several subtasks share.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.K8sBatchJobRequest;

/**
 * FlDataProcess 子任务
 */
public class FlDataProcessSubTask extends RequestSubTask<K8sBatchJobRequest> {
    @Override
    protected Class<K8sBatchJobRequest> requestClass() {
        return K8sBatchJobRequest.class;
    }
}
