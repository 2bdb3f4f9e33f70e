/*
 * Bundles a column's chosen encryption strategy with an optional scene id and free-form key-value
 * settings.
 */
package com.alibaba.dt.adex.secbi.dto;

import lombok.Builder;
import lombok.Data;

import java.util.Map;

/**
 * 加密参数
 */
@Data
@Builder
public class EncryptionParam {
    private EncryptStrategyEnum type;
    /**
     * 场景id
     */
    private Long sceneId;
    /**
     * 其他可扩展的扩展属性
     */
    private Map<String, String> kvParams;

}
