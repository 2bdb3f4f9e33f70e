/*
 * Has RequestSubTask deserialize this subtask's request JSON into a
 * PsiWithPreCacheIntersectionRequest; choosing that class is the only thing this subtask adds.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.core.request.PsiWithPreCacheIntersectionRequest;

/**
 * PsiWithPreCacheIntersection 子任务
 */
public class PsiWithPreCacheIntersectionSubTask extends RequestSubTask<PsiWithPreCacheIntersectionRequest> {
    @Override
    protected Class<PsiWithPreCacheIntersectionRequest> requestClass() {
        return PsiWithPreCacheIntersectionRequest.class;
    }
}
