package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.UpsiRequest;

/**
 * Upsi 子任务
 */
public class UpsiSubTask extends RequestSubTask<UpsiRequest> {
    /**
     * Gson builds UpsiRequest from this subtask's request object.
     */
    @Override
    protected Class<UpsiRequest> requestClass() {
        return UpsiRequest.class;
    }
}
