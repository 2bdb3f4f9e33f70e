/*
 * Request that attaches a typed text message to one instance, adding three fields to those of
 * CommonRequest; @Data generates accessors.
 */
package com.alibaba.dt.wuliang.api.dto.model;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
public class UploadTipsRequest extends CommonRequest {

    @ApiModelProperty("实例Id")
    private Long instanceId;
    @ApiModelProperty("信息类型")
    private String tipsType;
    @ApiModelProperty("上传信息")
    private String tips;
}
