/*
 * Has RequestSubTask deserialize this subtask's request JSON into a TransportRequest, as the send
 * subtask does.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.TransportRequest;

/**
 * Receive 子任务
 */
public class ReceiveSubTask extends RequestSubTask<TransportRequest> {
    @Override
    protected Class<TransportRequest> requestClass() {
        return TransportRequest.class;
    }
}
