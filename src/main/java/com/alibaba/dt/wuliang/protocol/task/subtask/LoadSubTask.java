/*
 * Has RequestSubTask deserialize this subtask's request JSON into a LoadRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.LoadRequest;

/**
 * Load 子任务
 */
public class LoadSubTask extends RequestSubTask<LoadRequest> {
    @Override
    protected Class<LoadRequest> requestClass() {
        return LoadRequest.class;
    }
}
