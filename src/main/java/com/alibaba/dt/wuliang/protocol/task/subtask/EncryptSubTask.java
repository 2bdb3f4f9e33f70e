/*
 * Has RequestSubTask deserialize this subtask's request JSON into an EncryptRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.EncryptRequest;

/**
 * Encrypt 子任务
 */
public class EncryptSubTask extends RequestSubTask<EncryptRequest> {
    @Override
    protected Class<EncryptRequest> requestClass() {
        return EncryptRequest.class;
    }
}
