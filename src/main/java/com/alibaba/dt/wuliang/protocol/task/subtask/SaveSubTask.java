package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.SaveRequest;

/**
 * Save 子任务
 */
public class SaveSubTask extends RequestSubTask<SaveRequest> {
    /**
     * Gson builds SaveRequest from this subtask's request object.
     */
    @Override
    protected Class<SaveRequest> requestClass() {
        return SaveRequest.class;
    }
}
