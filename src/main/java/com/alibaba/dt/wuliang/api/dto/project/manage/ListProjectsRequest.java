/*
 * Filters a paginated project list by name, type and owner user id, and carries the id of the last
 * project viewed; Lombok adds accessors.
 */
package com.alibaba.dt.wuliang.api.dto.project.manage;

import com.alibaba.dt.wuliang.common.AliyunPaginatorCommonRequest;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 项目查询request
 *
 */
@Data
public class ListProjectsRequest extends AliyunPaginatorCommonRequest {

    @ApiModelProperty("项目名称")
    String projectName;

    @ApiModelProperty("上次浏览项目id")
    Long lastProjectId;

    @ApiModelProperty("项目类型")
    Integer projectType;

    @ApiModelProperty("项目owner ID")
    String ownerUserId;

}
