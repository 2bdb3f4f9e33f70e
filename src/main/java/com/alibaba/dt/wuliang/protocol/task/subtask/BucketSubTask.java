/*
 * Has RequestSubTask deserialize this subtask's request JSON into a BucketRequest; nothing else
 * differs.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.BucketRequest;

/**
 * Bucket 子任务
 */
public class BucketSubTask extends RequestSubTask<BucketRequest> {
    @Override
    protected Class<BucketRequest> requestClass() {
        return BucketRequest.class;
    }
}
