/*
 * Payload for a breakpoint retry in operations management, naming the log entries to resume by
 * their ids.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

@ApiModel(value = "JobBreakpointResumeDto", description = "CSCC-运维管理-断点重试")
@Data
public class JobBreakpointResumeDto {

    /**
     * 日志Id列表
     */
    @ApiModelProperty("日志Id列表")
    private List<Long> logIdList;


}
