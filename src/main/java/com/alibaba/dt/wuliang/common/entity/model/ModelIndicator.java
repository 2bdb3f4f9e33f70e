package com.alibaba.dt.wuliang.common.entity.model;

import lombok.Data;

/**
 * 模型评估的单个指标
 */
@Data
public class ModelIndicator {
    // 指标名称
    private String key;

    // 指标值
    private Double value;
}
