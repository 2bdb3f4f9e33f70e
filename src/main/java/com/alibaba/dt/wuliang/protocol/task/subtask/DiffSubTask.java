/*
 * Has RequestSubTask deserialize this subtask's request JSON into a DiffRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.DiffRequest;

/**
 * Diff 子任务
 */
public class DiffSubTask extends RequestSubTask<DiffRequest> {
    @Override
    protected Class<DiffRequest> requestClass() {
        return DiffRequest.class;
    }
}
