/*
 * Query for one job's information, optionally narrowed to a single run through jobInstanceId.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper = false, equals and hashCode compare only jobId and jobInstanceId and ignore the
 * fields inherited from CommonRequest.
 */
@Data
@ApiModel(value = "GetJobInoRequest", description = "任务信息请求")
@EqualsAndHashCode(callSuper = false)
public class GetJobInoRequest extends CommonRequest {

    @ApiModelProperty(value = "任务id")
    private Long jobId;

    @ApiModelProperty(value = "要查询的实例id")
    private Long jobInstanceId;
}
