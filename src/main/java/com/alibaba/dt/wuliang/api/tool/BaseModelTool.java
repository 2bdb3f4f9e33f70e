/*
 * Declares a model-name lookup that returns a bare String rather than an RCode.
 */
package com.alibaba.dt.wuliang.api.tool;

import com.alibaba.dt.wuliang.api.dto.model.GetModelNameRequest;

public interface BaseModelTool {

    /**
     * 获取本次作业实例对于的模型名称
     */
    String getModelName(GetModelNameRequest request);

}
