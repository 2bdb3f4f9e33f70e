/*
 * Describes the result of deleting metadata for one target table: its id and name, plus an error
 * message text, with Lombok-generated getters, setters, equals and toString.
 */
package com.alibaba.dt.wuliang.api.dto.project.mate;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 删除元数据返回response
 *
 */
@Data
@ApiModel(value = "DeleteMetaResponseDto",description = "项目新增元数据响应结构")
public class DeleteMetaResponseDto {

    @ApiModelProperty(name = "targetTableId",value = "目标表ID")
    Long targetTableId;

    @ApiModelProperty(name = "targetTableName",value = "目标表名称")
    String targetTableName;

    @ApiModelProperty(name = "errMsg",value = "相关错误信息")
    String errMsg;
}
