package com.alibaba.dt.adex.secbi.dto;

import lombok.Builder;
import lombok.Data;

/**
 * 联合分析请求
 */
@Data
@Builder
public class FederatedAnalysisRequest {
    /**
     * 语句
     */
    private String sql;
    /**
     * 输出表所在的项目
     */
    private String outputProjectName;

    /**
     * 任务id
     */
    private String taskId;
}
