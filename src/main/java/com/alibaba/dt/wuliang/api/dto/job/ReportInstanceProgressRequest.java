/*
 * Request body for reporting job instance progress, adding a progress list to CommonRequest.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.api.dto.system.JobInstanceProgress;
import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * 汇报实例状态请求体
 *
 */
@Data
@ApiModel(value = "ReportInstanceProgressRequest", description = "汇报实例状态请求", parent = CommonRequest.class)
public class ReportInstanceProgressRequest extends CommonRequest {

    @ApiModelProperty(value = "任务进度")
    @AmpIgnore
    private List<JobInstanceProgress> progressInfo;

    @ApiModelProperty(value = "任务进度")
    @AmpParam(name = "ProgressInfo",
            className = "java.util.List<com.alibaba.dt.wuliang.api.dto.system.JobInstanceProgress>")
    private String progressInfoJson;

}
