/*
 * Request that carries a model id on top of the common request fields it inherits.
 */
package com.alibaba.dt.wuliang.api.dto.model;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;

import lombok.Data;

/**
 * 查询模型名称
 */
@Data
public class GetModelNameRequest extends CommonRequest {
    private Long modelId;
}
