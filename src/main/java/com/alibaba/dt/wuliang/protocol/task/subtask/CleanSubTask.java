/*
 * Has RequestSubTask deserialize this subtask's request JSON into a CleanRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.CleanRequest;

/**
 * Clean 子任务
 */
public class CleanSubTask extends RequestSubTask<CleanRequest> {
    @Override
    protected Class<CleanRequest> requestClass() {
        return CleanRequest.class;
    }
}
