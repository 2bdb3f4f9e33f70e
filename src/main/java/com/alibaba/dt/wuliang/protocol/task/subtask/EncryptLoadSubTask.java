/*
 * Has RequestSubTask deserialize this subtask's request JSON into an EncryptLoadRequest; nothing
 * else differs here.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.EncryptLoadRequest;

/**
 * EncryptLoad 子任务
 */
public class EncryptLoadSubTask extends RequestSubTask<EncryptLoadRequest> {
    @Override
    protected Class<EncryptLoadRequest> requestClass() {
        return EncryptLoadRequest.class;
    }
}
