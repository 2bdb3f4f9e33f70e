/*
 * Identifies a target table by ID and name when adding metadata to a project; Lombok @Data
 * generates its accessors.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "ShareMetaDto",description = "项目新增元数据")
public class ShareMetaDto {
    @ApiModelProperty(name = "targetTableId",value = "目标表ID")
    Long targetTableId;

    @ApiModelProperty(name = "targetTableName",value = "目标表名称")
    String targetTableName;
}
