/*
 * A string-typed Paginator result that adds the prj field and the id of the last project viewed,
 * with Lombok accessors.
 */
package com.alibaba.dt.wuliang.api.dto.project.manage;

import com.alibaba.dt.wuliang.common.Paginator;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 项目分页查询结果
 *
 */
@Data
@ApiModel
public class ProjectPaginator extends Paginator<String> {

    @ApiModelProperty("项目名称")
    String prj;

    @ApiModelProperty("上次浏览项目id")
    Long lastProjectId;
}
