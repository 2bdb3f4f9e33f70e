/*
 * Has RequestSubTask deserialize this subtask's request JSON into a RankRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.RankRequest;

/**
 * Rank 子任务
 */
public class RankSubTask extends RequestSubTask<RankRequest> {
    @Override
    protected Class<RankRequest> requestClass() {
        return RankRequest.class;
    }
}
