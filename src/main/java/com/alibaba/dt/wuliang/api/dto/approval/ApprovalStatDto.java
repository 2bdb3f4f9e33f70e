/*
 * Holds three approval counts for the current user as nullable Long fields, with Lombok accessors
 * and Swagger field descriptions.
 */
package com.alibaba.dt.wuliang.api.dto.approval;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "ApprovalStatDto", description = "审批统计")
public class ApprovalStatDto {
    @ApiModelProperty("待我审批数")
    private Long toApproveCount;

    @ApiModelProperty("我已审批数")
    private Long approvedCount;

    @ApiModelProperty("我提交的数")
    private Long proposedCount;
}
