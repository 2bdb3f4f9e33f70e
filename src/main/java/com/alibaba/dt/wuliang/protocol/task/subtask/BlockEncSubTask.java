/*
 * Has RequestSubTask deserialize this subtask's request JSON into a BlockEncRequest, its only
 * specific behaviour.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.BlockEncRequest;

/**
 * BlockEnc 子任务
 */
public class BlockEncSubTask extends RequestSubTask<BlockEncRequest> {
    @Override
    protected Class<BlockEncRequest> requestClass() {
        return BlockEncRequest.class;
    }
}
