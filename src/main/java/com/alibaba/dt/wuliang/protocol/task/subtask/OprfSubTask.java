/*
 * Has RequestSubTask deserialize this subtask's request JSON into an OprfRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.OprfRequest;

/**
 * Oprf 子任务
 */
public class OprfSubTask extends RequestSubTask<OprfRequest> {
    @Override
    protected Class<OprfRequest> requestClass() {
        return OprfRequest.class;
    }
}
