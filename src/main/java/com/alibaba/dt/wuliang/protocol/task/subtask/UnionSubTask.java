package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.UnionRequest;

/**
 * Union 子任务
 */
public class UnionSubTask extends RequestSubTask<UnionRequest> {
    /**
     * Gson builds UnionRequest from this subtask's request object.
     */
    @Override
    protected Class<UnionRequest> requestClass() {
        return UnionRequest.class;
    }
}
