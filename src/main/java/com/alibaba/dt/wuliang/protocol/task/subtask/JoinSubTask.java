/*
 * Has RequestSubTask deserialize this subtask's request JSON into a JoinRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.JoinRequest;

/**
 * Join 子任务
 */
public class JoinSubTask extends RequestSubTask<JoinRequest> {
    @Override
    protected Class<JoinRequest> requestClass() {
        return JoinRequest.class;
    }
}
