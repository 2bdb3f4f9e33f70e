/*
 * Declares the lookup of a model name for a job instance, wrapped in RCode.
 */
package com.alibaba.dt.wuliang.api.proxy.cscc;

import com.alibaba.dt.wuliang.api.dto.model.GetModelNameRequest;
import com.alibaba.dt.wuliang.common.RCode;

public interface CsccModelProxy {

    /**
     * 获取本次作业实例对于的模型名称
     */
    RCode<String> getModelName(GetModelNameRequest request);

}
