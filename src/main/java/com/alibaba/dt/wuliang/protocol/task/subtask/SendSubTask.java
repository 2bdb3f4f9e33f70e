package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.TransportRequest;

/**
 * Send 子任务
 */
public class SendSubTask extends RequestSubTask<TransportRequest> {
    /**
     * Shares TransportRequest with ReceiveSubTask, so both read the same fields.
     */
    @Override
    protected Class<TransportRequest> requestClass() {
        return TransportRequest.class;
    }
}
