/*
 * Task request whose only own field is a pre-cache configuration object.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import lombok.Data;

@Data
public class PsiWithPreCacheIntersectionRequest extends TaskRequest {

    private PsiPreCacheConfig psiPreCacheConfig;
}
