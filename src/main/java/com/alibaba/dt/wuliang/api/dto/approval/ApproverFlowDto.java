/*
 * Pairs an approval's information with the list of each approver's record; either field may be
 * null.
 */
package com.alibaba.dt.wuliang.api.dto.approval;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
@ApiModel(value = "ApproverFlowDto", description = "审批流程")
public class ApproverFlowDto {
    @ApiModelProperty("审批流信息")
    private ApprovalInfoDto approval;

    @ApiModelProperty("各审批人的审批信息")
    private List<ApproverDto> approvers;
}
