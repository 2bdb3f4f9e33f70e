/*
 * Has RequestSubTask deserialize this subtask's request JSON into a KeyGenRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.KeyGenRequest;

/**
 * KeyGen 子任务
 */
public class KeyGenSubTask extends RequestSubTask<KeyGenRequest> {
    @Override
    protected Class<KeyGenRequest> requestClass() {
        return KeyGenRequest.class;
    }
}
