/*
 * Holds one approver's decision within an approval flow, linked to it by approvalId; Lombok
 * generates the accessors.
 */
package com.alibaba.dt.wuliang.api.dto.approval;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

@Data
@ApiModel(value = "ApproverDto", description = "审批人审批信息")
public class ApproverDto {
    @ApiModelProperty("id")
    private Long id;

    @ApiModelProperty("审批流id")
    private Long approvalId;

    @ApiModelProperty("审批人Id")
    private Long approverId;

    @ApiModelProperty("审批人名称")
    private String approverName;

    @ApiModelProperty("审批状态")
    private Integer approvalState;

    @ApiModelProperty("审批意见")
    private String comment;

    /**
     * The modification time is exposed as the approval time.
     */
    @ApiModelProperty("审批时间")
    private Date gmtModified;
}
