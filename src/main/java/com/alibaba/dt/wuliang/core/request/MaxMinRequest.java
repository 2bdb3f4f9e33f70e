package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import lombok.Data;

/**
 * 最大最小值请求
 */
@Data
public class MaxMinRequest extends TaskRequest {
    /**
     * max 或 min
     */
    private String methodName;
    /**
     * 排名列
     */
    private String rankColumn;
    /**
     * 目标列
     */
    private String targetColumn;
}
