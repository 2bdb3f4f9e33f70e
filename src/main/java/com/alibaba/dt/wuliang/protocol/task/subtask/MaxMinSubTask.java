/*
 * Has RequestSubTask deserialize this subtask's request JSON into a MaxMinRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.MaxMinRequest;

/**
 * MaxMin 子任务
 */
public class MaxMinSubTask extends RequestSubTask<MaxMinRequest> {
    @Override
    protected Class<MaxMinRequest> requestClass() {
        return MaxMinRequest.class;
    }
}
