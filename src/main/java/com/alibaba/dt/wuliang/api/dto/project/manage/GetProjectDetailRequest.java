/*
 * Asks for one project's detail by project id and project type, on top of the shared request
 * fields; Lombok adds accessors.
 */
package com.alibaba.dt.wuliang.api.dto.project.manage;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 获取项目 request
 *
 */
@Data
public class GetProjectDetailRequest extends CommonRequest {

    @ApiModelProperty("项目ID")
    Long projectId;

    @ApiModelProperty("项目类型")
    Integer projectType;

}
