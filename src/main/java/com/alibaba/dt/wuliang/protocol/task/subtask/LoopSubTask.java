/*
 * Has RequestSubTask deserialize this subtask's request JSON into a LoopRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.LoopRequest;

/**
 * Loop 子任务
 */
public class LoopSubTask extends RequestSubTask<LoopRequest> {
    @Override
    protected Class<LoopRequest> requestClass() {
        return LoopRequest.class;
    }
}
