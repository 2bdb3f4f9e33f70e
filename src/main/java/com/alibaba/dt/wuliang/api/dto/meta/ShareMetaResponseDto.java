/*
 * Reports the result of adding metadata to a project for one target table, pairing its ID and name
 * with an error message; Lombok @Data generates accessors and equality.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "ShareMetaResponseDto",description = "项目新增元数据响应结构")
public class ShareMetaResponseDto {
    @ApiModelProperty(name = "targetTableId",value = "目标表ID")
    Long targetTableId;

    @ApiModelProperty(name = "targetTableName",value = "目标表名称")
    String targetTableName;

    @ApiModelProperty(name = "errMsg",value = "相关错误信息")
    String errMsg;
}
