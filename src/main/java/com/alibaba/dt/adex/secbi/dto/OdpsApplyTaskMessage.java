/*
 * Carries the consumer project, provider project and resource name of one authorization request;
 * Lombok generates accessors and a builder.
 */
package com.alibaba.dt.adex.secbi.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class OdpsApplyTaskMessage {
    /**
     * 目标应用项目名
     */
    private String consumerProjectName;
    /**
     * 原始授权的项目名
     */
    private String providerProjectName;
    /**
     * 授权粒度，如:表名/资产名
     */
    private String resourceName;
}
